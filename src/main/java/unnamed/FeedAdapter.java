/*
 * Drives a RecyclerView home feed with four fixed top rows followed by feed items. Position 0 is a
 * header, 1 holds the heads strip and a paged recommend grid, 2 is a banner carousel, and 3 is the
 * flag bar. Positions 2 and 3 fall back to a default row when their data is empty. From position 4
 * on come video, voice, article or image items, or a single loading or no-data row when there are
 * no feeds. Callers push data through setTopData, setFlags, setFeeds and setLoading, and each
 * triggers a full rebind. Audio player events reach onPlayerMessage, which caches play state and
 * elapsed time per voice URL and pushes them to the matching voice rows.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Animatable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.fenvatec.common.ClickGuard;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.base.HuanzheNaviBarWebFragment;
import cn.fenvatec.huanzhe.base.HuanzheOnceWebFragment;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;
import cn.fenvatec.huanzhe.base.SP;
import cn.fenvatec.huanzhe.result.FeedFlagResult;
import cn.fenvatec.huanzhe.result.FeedHomeResult;
import cn.fenvatec.huanzhe.result.FeedListResult;
import cn.fenvatec.huanzhe.uc.UCLoginFragment;
import cn.fenvatec.huanzhe.ui.UIExpandFlagContainer;
import cn.fenvatec.huanzhe.ui.UIRecommendPointsBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.ImageLoader;
import com.dalritec.core.media.audio.AudioPlayer;
import com.dalritec.core.ui.UIBannerLayout2;

import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Soft reference to the host fragment, so every use reads it with get() and handles null,
     * since the referent may be cleared when memory is low.
     */
    private SoftReference<BaseFragment> activityRef;
    /**
     * Receives flag selections forwarded from whichever FlagViewHolder currently hosts the flag
     * bar.
     */
    private UIExpandFlagContainer.OnFlagItemSelectListener flagSelectListener;
    /**
     * The one flags view, inflated lazily on the first type-6 row and reused afterwards. It can
     * sit in the flag row's container or in an outside container given to attachFlags, but attach
     * paths only add it when it has no parent.
     */
    private View flagsView;
    /**
     * Container of the latest flag row, measured by getFlagsTop; null until a flag row has been
     * created.
     */
    private View flagsLayout;
    /**
     * Latest flag row holder; each new type-6 holder replaces it, and attachFlags and detachFlags
     * act on this one.
     */
    private FlagViewHolder flagHolder;
    /**
     * Elapsed or total time text per voice URL, in "mm:ss" form. onBindViewHolder seeds it from
     * the feed and onPlayerMessage overwrites it.
     */
    private Map<String, String> durations = new HashMap<>();
    /**
     * Last player state string per voice URL, as received in onPlayerMessage, handed to voice rows
     * when they bind.
     */
    private Map<String, String> playStates = new HashMap<>();
    /**
     * Every VoiceViewHolder this adapter creates, scanned by dispatchPlayState to find rows bound
     * to a given URL.
     */
    private List<VoiceViewHolder> voiceHolders = new ArrayList<>();

    /**
     * Whole second of the last dispatched Playing update; together with lastPosition it limits
     * Playing updates to about one per second. Both values are shared by all URLs.
     */
    private int lastSecond;
    private int lastPosition;
    /**
     * Static, so it is shared by every VoiceViewHolder of every adapter; holds the URL last handed
     * to the audio player from a click.
     */
    private static String playingUrl;

    /**
     * Row at position 3 that hosts the shared flags view and forwards its select and right-click
     * events to listeners given at construction.
     */
    public static class FlagViewHolder extends RecyclerView.ViewHolder {
        private UIExpandFlagContainer flagContainer;
        private LinearLayout container;
        private UIExpandFlagContainer.OnFlagItemSelectListener flagSelectListener;
        private UIExpandFlagContainer.OnNoExpandableRightClickListener clickListener;
        /**
         * Copy of the flags last pushed to the container, compared in bindFlags to skip redundant
         * updates.
         */
        private List<FeedFlagResult.Flag> flags = new ArrayList<>();
        public FlagViewHolder(View itemView,
                              UIExpandFlagContainer.OnFlagItemSelectListener flagSelectListener,
                              UIExpandFlagContainer.OnNoExpandableRightClickListener clickListener) {
            super(itemView);
            this.flagSelectListener = flagSelectListener;
            this.clickListener = clickListener;
            container = itemView.findViewById(R.id.container);
        }
        private void onFlagSelected(UIExpandFlagContainer.Flag flag) {
            if (flagSelectListener != null) {
                flagSelectListener.onSelected(flag);
            }
        }
        private void onNoExpandClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
        public View getContainer() {
            return container;
        }
        public void clearContainer() {
            if (container == null)
                return;
            container.removeAllViews();
        }
        /**
         * Moves the shared flags view into this row only when it has no parent, returning false
         * otherwise. Old children are cleared first, and listeners are re-wired on every
         * successful attach. On failure flagContainer keeps whatever it held from an earlier
         * attach.
         */
        public boolean attachFlagView(View flagsView) {
            if (container != null && flagsView != null && flagsView.getParent() == null) {
                container.removeAllViews();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                container.addView(flagsView, lp);
                flagContainer = flagsView.findViewById(R.id.flag_container);
                if (flagContainer != null) {
                    flagContainer.setOnFlagItemSelectListener(this::onFlagSelected);
                }
                if (flagContainer != null) {
                    flagContainer.setOnNoExpanableRightClickListener(this::onNoExpandClick);
                }
                return true;
            }
            return false;
        }
        /**
         * Attaches the flags view if it is free, then pushes flags only when they differ from the
         * cached copy.
         */
        public void bindFlags(View flagsView, List<FeedFlagResult.Flag> flags) {
            attachFlagView(flagsView);
            // With no flag container from this or an earlier attach, there is nothing to draw
            // into.
            if (flagContainer == null)
                return;
            // The check ignores order and count of repeats. [A,B] then [B,A] has the same size and
            // each item is contained, so there is no refresh. [A,A] then [A,B] also passes,
            // because B is never looked up. A null list always refreshes and clears.
            boolean refresh = flags == null || flags.size() != this.flags.size();
            if (!refresh) {
                for (FeedFlagResult.Flag nf : flags) {
                    if (!this.flags.contains(nf)) {
                        refresh = true;
                        break;
                    }
                }
            }
            if (!refresh)
                return;
            this.flags.clear();
            if (flags != null) {
                this.flags.addAll(flags);
            }
            // Hands the container its own copy, so later edits to the cached list do not reach it.
            flagContainer.setFlags(new ArrayList<>(this.flags));
        }
    }

    /**
     * Position-1 row: a strip of head tiles above a ViewPager2 of recommend pages with a dot
     * indicator.
     */
    public static class HeadsViewHolder extends RecyclerView.ViewHolder {
        private SoftReference<BaseFragment> activityRef;
        private View headsRoot;
        private LinearLayout headsItems;
        private View recommendsRoot;
        private ViewPager2 recommendPager;
        private UIRecommendPointsBar pointsBar;

        public HeadsViewHolder(BaseFragment activity, View itemView) {
            super(itemView);
            activityRef = new SoftReference<>(activity);
            headsRoot = itemView.findViewById(R.id.heads);
            headsItems = itemView.findViewById(R.id.heads_items);
            recommendsRoot = itemView.findViewById(R.id.recommends);
            recommendPager = itemView.findViewById(R.id.recommend_pager);
            pointsBar = itemView.findViewById(R.id.recommend_point);
            // The scroll bars and overscroll glow are turned off, and the page callback keeps the
            // dot indicator on the selected page.
            if (recommendPager != null)
            {
                recommendPager.setScrollbarFadingEnabled(false);
                recommendPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
                recommendPager.setVerticalScrollBarEnabled(false);
                recommendPager.setHorizontalScrollBarEnabled(false);
                recommendPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        if (pointsBar != null)
                            pointsBar.setCurrent(position);
                    }
                });
            }
        }

        /**
         * The tapped Heads comes from the view tag set in bindHeadItem; its showToolbar flag picks
         * the web screen with or without a navigation bar.
         */
        private void onHeadClick(View v) {
            BaseFragment activity = activityRef == null ? null : activityRef.get();
            FeedHomeResult.Heads heads = (FeedHomeResult.Heads) v.getTag();
            String url = heads.getUrl();
            if (!TextUtils.isEmpty(url)) {
                if (activity != null) {
                    if (heads.showToolbar()) {
                        HuanzheNaviBarWebFragment.startWebFragment(activity, url);
                    } else {
                        HuanzheSimpleWebFragment.startWebFragment(activity, url);
                    }
                }
            }
        }

        /**
         * Binds one tile. Placeholder heads get a disabled action, and no listener is set or
         * cleared on them.
         */
        private void bindHeadItem(View head, FeedHomeResult.Heads heads) {
            head.setTag(heads);
            SimpleDraweeView iconImage = head.findViewById(R.id.item_icon);
            ImageLoader.getInstance().loadImage(iconImage, heads.getImgUrl());
            TextView nameText = head.findViewById(R.id.item_name);
            if (nameText != null)
                nameText.setText(heads.getTitle());
            TextView descText = head.findViewById(R.id.item_desc);
            if (descText != null)
                descText.setText(Html.fromHtml(heads.getContent()));
            View action = head.findViewById(R.id.item_action);
            if (action != null) {
                if (heads.isEmptyHeads()) {
                    action.setEnabled(false);
                } else {
                    action.setEnabled(true);
                    action.setTag(heads);
                    action.setOnClickListener(this::onHeadClick);
                }
            }
        }

        /**
         * Each pager page is a vertical LinearLayout filling the page, which RecommendViewHolder
         * later fills with rows.
         */
        private View createPageLayout(ViewGroup container, int viewType) {
            LinearLayout layout = new LinearLayout(container.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            layout.setLayoutParams(lp);
            return layout;
        }

        /**
         * Reuses existing tiles where possible. With 5 children and 2 heads, the list pads to 3,
         * children 0 to 2 are rebound and children 3 and 4 are removed. With 1 child and 4 heads,
         * child 0 is rebound and tiles 1 to 3 are inflated.
         */
        public void setHeads(final List<FeedHomeResult.Heads> heads) {
            if (heads == null || heads.size() <= 0) {
                if (headsRoot != null)
                    headsRoot.setVisibility(View.GONE);
                return;
            }
            if (headsItems == null)
                return;
            if (headsRoot != null)
                headsRoot.setVisibility(View.VISIBLE);
            List<FeedHomeResult.Heads> hs = new ArrayList<FeedHomeResult.Heads>(heads);
            // always show at least three head slots
            if (hs.size() < 3) {
                int n = 3 - hs.size();
                for (int i = 0; i < n; ++i) {
                    hs.add(FeedHomeResult.Heads.newEmptyHeads());
                }
            }
            // cc is the current tile count and hc the wanted count; walking to the larger of the
            // two covers rebinding, adding and removing in one pass.
            int cc = headsItems.getChildCount();
            int hc = hs.size();
            int max = Math.max(cc, hc);
            LayoutInflater li = LayoutInflater.from(headsItems.getContext());
            List<View> toRemove = new ArrayList<>();
            for (int i = 0; i < max; ++i) {
                if (i < cc && i < hc) {
                    FeedHomeResult.Heads head = hs.get(i);
                    bindHeadItem(headsItems.getChildAt(i), head);
                }
                if (i < hc && i >= cc) {
                    FeedHomeResult.Heads head = hs.get(i);
                    View headView = li.inflate(R.layout.view_feed_list_item_heads_item, headsItems, false);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1.0f;
                    headsItems.addView(headView, lp);
                    bindHeadItem(headView, head);
                }
                if (i < cc && i >= hc) {
                    toRemove.add(headsItems.getChildAt(i));
                }
            }
            // Gives every child an equal weight and a 10dp left gap except the first. Children
            // about to be removed are included too, but they go in the next loop.
            for (int i = 0; i < headsItems.getChildCount(); ++i) {
                View child = headsItems.getChildAt(i);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                if (lp instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) lp).weight = 1.0f;
                    if (i == 0) {
                        ((LinearLayout.LayoutParams) lp).leftMargin = 0;
                    } else {
                        ((LinearLayout.LayoutParams) lp).leftMargin = ClickGuard.dp2px(headsItems.getContext(), 10f);
                    }
                }
                child.setLayoutParams(lp);
            }
            // Removals wait until after both loops so getChildAt indices stay valid while
            // iterating.
            for (View remove : toRemove) {
                headsItems.removeView(remove);
            }
        }

        /**
         * Builds a fresh pager adapter on each bind. The page count rounds up: 25 recommends give
         * 2 + 1 = 3 pages, and 24 give exactly 2.
         */
        public void setRecommends(final List<FeedHomeResult.Recommend> recommendList) {
            if (recommendList == null || recommendList.size() <= 0) {
                if (recommendsRoot != null)
                    recommendsRoot.setVisibility(View.GONE);
                return;
            }
            if (recommendPager == null)
                return;
            if (recommendsRoot != null)
                recommendsRoot.setVisibility(View.VISIBLE);
            // twelve recommends per page
            int pageCount = (recommendList.size() / 12) + (recommendList.size() % 12 <= 0 ? 0 : 1);
            if (pointsBar != null)
                pointsBar.setCount(pageCount);
            // The anonymous adapter keeps the list passed in, so it reads whatever that list holds
            // when a page binds.
            RecyclerView.Adapter adapter = new RecyclerView.Adapter<RecommendViewHolder>() {
                @Override
                public void onBindViewHolder(RecommendViewHolder holder, int position) {
                    List<FeedHomeResult.Recommend> curr = new ArrayList<>();
                    // Page slice: for 25 items, page 2 starts at index 24 and takes the single
                    // remaining item; other pages stop at 12 items.
                    for (int i = position * 12; i < recommendList.size(); i++) {
                        curr.add(recommendList.get(i));
                        if (curr.size() >= 12)
                            break;
                    }
                    holder.setRecommendRows(curr);
                }

                @Override
                public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // Each page holder gets a fresh layout and the fragment as it is at creation
                    // time.
                    return new RecommendViewHolder(activityRef == null ? null : activityRef.get(), createPageLayout(parent, viewType));
                }

                @Override
                public int getItemCount() {
                    return pageCount;
                }
            };
            recommendPager.setAdapter(adapter);
        }
    }

    /**
     * One recommend page, laid out as rows of four tiles inside the page's vertical layout.
     */
    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        private SoftReference<BaseFragment> activityRef;
        private LinearLayout rowsContainer;

        public RecommendViewHolder(BaseFragment activity, View itemView) {
            super(itemView);
            activityRef = new SoftReference<>(activity);
            if (itemView instanceof LinearLayout)
                rowsContainer = (LinearLayout) itemView;
        }

        /**
         * recommend is the item bound to the tile and rec is read back from the tag. The "more"
         * entry opens a plain web page and logs its own event. URL type "0" opens an in-app page
         * with an extra query parameter, and type "1" hands off to openScheme.
         */
        private void onRecommendClick(final FeedHomeResult.Recommend recommend, View v) {
            BaseFragment activity = activityRef == null ? null : activityRef.get();
            FeedHomeResult.Recommend rec = (FeedHomeResult.Recommend) v.getTag();
            String url = rec.getUrl();
            if (activity != null && !TextUtils.isEmpty(url)) {
                if (recommend.isMoreRecommend()) {
                    HuanzheSimpleWebFragment.startWebFragment(activity, url);
                    activity.trackEvent("home_tuijian_more");
                } else {
                    if ("0".equals(rec.getUrlType())) {
                        url = SimpleWebFragment.appendUrlParam(url, "appfirst", "1");
                        // URLs containing this path open through the once-only web screen, passing
                        // the toolbar flag along.
                        if (url.contains("special/advisor")) {
                            HuanzheOnceWebFragment.launchWebPageFromFragment(activity, url, rec.showToolbar());
                        } else if (rec.showToolbar()) {
                            HuanzheNaviBarWebFragment.startWebFragment(activity, url);
                        } else {
                            HuanzheSimpleWebFragment.startWebFragment(activity, url);
                        }
                        // index is the tile's column within its row, set in setRecommendRows. Only
                        // columns 0 to 2 log an event; column 3 logs none.
                        switch (recommend.index) {
                            case 0:
                                activity.trackEvent("home_tuijian01");
                                break;
                            case 1:
                                activity.trackEvent("home_tuijian02");
                                break;
                            case 2:
                                activity.trackEvent("home_tuijian03");
                                break;
                        }
                    } else if ("1".equals(rec.getUrlType())) {
                        openScheme(activity.getContext(), url, rec.getAppUrl());
                    }
                }
            }
        }

        /**
         * Binds one tile. Placeholder recommends hide the icon background and get a disabled
         * action.
         */
        private void bindItem(View recommend, FeedHomeResult.Recommend rec) {
            recommend.setTag(rec);
            View iconBg = recommend.findViewById(R.id.item_icon_bg);
            if (iconBg != null)
                iconBg.setVisibility(rec.isEmptyRecommend() ? View.INVISIBLE : View.VISIBLE);
            SimpleDraweeView iconImage = recommend.findViewById(R.id.item_icon);
            ImageLoader.getInstance().loadImage(iconImage, rec.getImgUrl());
            SimpleDraweeView iconRightImage = recommend.findViewById(R.id.item_right_icon);
            ImageLoader.getInstance().loadImage(iconRightImage, rec.getIconImgUrl());
            TextView nameText = recommend.findViewById(R.id.item_name);
            if (nameText != null)
                nameText.setText(rec.getTitle());
            View action = recommend.findViewById(R.id.item_action);
            if (action == null)
                return;
            if (rec.isEmptyRecommend()) {
                action.setEnabled(false);
            } else {
                action.setEnabled(true);
                action.setTag(rec);
                action.setOnClickListener(v -> onRecommendClick(rec, v));
            }
        }

        /**
         * Maps an exact scheme string to a package and launcher activity. Anything else passes
         * empty names, which isPackageInstalled rejects, so the web fallback runs.
         */
        private void openScheme(Context context, String scheme, String appUrl) {
            if ("ylys://".equals(scheme)) {
                launchApp(context, appUrl, "cn.fenvatec.app", "cn.fenvatec.app.main.WelcomeActivity");
            } else if ("ynkp://".equals(scheme)) {
                launchApp(context, appUrl, "cn.fenvatec.kepu", "cn.fenvatec.kepu.main.WelcomeActivity");
            } else if ("ylyx://".equals(scheme)) {
                launchApp(context, appUrl, "cn.fenvatec.yixuan", "cn.fenvatec.yixuan.main.WelcomeActivity");
            } else if ("yljj://".equals(scheme)) {
                launchApp(context, appUrl, "cn.fenvatec.jijiu", "cn.fenvatec.jijiu.main.WelcomeActivity");
            } else if ("ylpatient://".equals(scheme)) {
                launchApp(context, appUrl, "cn.fenvatec.huanzhe", "cn.fenvatec.huanzhe.main.WelcomeActivity");
            } else {
                launchApp(context, appUrl, "", "");
            }
        }

        /**
         * Any lookup exception, including a package that is not found, leaves packageInfo null and
         * yields false.
         */
        private boolean isPackageInstalled(Context context, String packageName) {
            PackageInfo packageInfo = null;
            if (context == null || TextUtils.isEmpty(packageName))
                return false;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Throwable e) {
            }
            return packageInfo != null;
        }

        // starts the installed app, otherwise opens its web page
        private void launchApp(Context context, String appUrl, String packageName, String activity) {
            // The intent names an explicit component. NEW_TASK starts it in its own task, which
            // startActivity needs when the context is not an activity. Launch failures are
            // swallowed.
            if (isPackageInstalled(context, packageName)) {
                try {
                    Intent launch = new Intent(Intent.ACTION_MAIN);
                    ComponentName cn = new ComponentName(packageName, activity);
                    launch.setComponent(cn);
                    launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                } catch (Throwable e) {
                }
            } else {
                // The fallback opens appUrl, not the scheme, and does nothing when appUrl is
                // empty.
                if (!TextUtils.isEmpty(appUrl)) {
                    BaseFragment fragment = activityRef == null ? null : activityRef.get();
                    HuanzheNaviBarWebFragment.startWebFragment(fragment, appUrl);
                }
            }
        }

        /**
         * Rebuilds all rows on each bind. The row count rounds up: 12 items give 3 rows, and 5
         * items give 2 rows, the second with 1 real tile and 3 placeholders.
         */
        private void setRecommendRows(final List<FeedHomeResult.Recommend> recommendList) {
            if (rowsContainer == null || recommendList == null || recommendList.size() <= 0)
                return;
            rowsContainer.removeAllViews();
            LayoutInflater li = LayoutInflater.from(rowsContainer.getContext());
            // four recommends per row
            int rowCount = (recommendList.size() / 4) + (recommendList.size() % 4 <= 0 ? 0 : 1);
            for (int row = 0; row < rowCount; ++row) {
                LinearLayout rowLayout = new LinearLayout(rowsContainer.getContext());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                List<FeedHomeResult.Recommend> rowData = new ArrayList<>();
                for (int i = row * 4; i < recommendList.size(); i++) {
                    FeedHomeResult.Recommend rec = recommendList.get(i);
                    rowData.add(rec);
                    if (rowData.size() >= 4)
                        break;
                }
                // Pads short rows with placeholders so every row keeps four equal-width cells.
                if (rowData.size() < 4) {
                    int n = 4 - rowData.size();
                    for (int i = 0; i < n; ++i) {
                        rowData.add(FeedHomeResult.Recommend.newEmptyRecommend());
                    }
                }
                for (int i = 0; i < rowData.size(); i++) {
                    FeedHomeResult.Recommend rec = rowData.get(i);
                    // This writes into the shared model objects; onRecommendClick reads the value
                    // to choose the tracking event.
                    rec.index = i;
                    View head = li.inflate(R.layout.view_feed_list_item_recommend_item, rowLayout, false);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1.0f;
                    lp.topMargin = ClickGuard.dp2px(head.getContext(), 20f);
                    rowLayout.addView(head, lp);
                    bindItem(head, rec);
                }
                rowsContainer.addView(rowLayout, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Position-2 row showing banners in a carousel with a page indicator.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        private SoftReference<BaseFragment> activityRef;
        private FrameLayout bannerContainer;
        private List<FeedHomeResult.Banner> banners = new ArrayList<>();

        public BannerViewHolder(BaseFragment activity, View itemView) {
            super(itemView);
            activityRef = new SoftReference<>(activity);
            bannerContainer = itemView.findViewById(R.id.banner_container);
        }

        /**
         * Every banner page uses the same layout, inflated without attaching to the container.
         */
        private static View createBannerView(ViewGroup container, int position, FeedHomeResult.Banner item) {
            LayoutInflater li = LayoutInflater.from(container.getContext());
            return li.inflate(R.layout.view_feed_banner_item, container, false);
        }

        /**
         * Banners always open in the web screen with a navigation bar, and only when the target
         * URL is non-empty and the fragment is still there.
         */
        private void onBannerClick(BannerItem item) {
            BaseFragment activity = activityRef == null ? null : activityRef.get();
            String url = item.getTargetUrl();
            if (!TextUtils.isEmpty(url)) {
                if (activity != null) {
                    HuanzheNaviBarWebFragment.startWebFragment(activity, url);
                }
            }
        }

        /**
         * Rebuilds the carousel only when the banner set changed, using the same order-insensitive
         * check as FlagViewHolder.bindFlags. A newly created holder starts with an empty cache, so
         * a non-empty list always builds.
         */
        public void setBanners(final List<FeedHomeResult.Banner> banners) {
            if (bannerContainer == null)
                return;
            boolean refresh = banners == null || banners.size() != this.banners.size();
            if (!refresh) {
                for (FeedHomeResult.Banner nb : banners) {
                    if (!this.banners.contains(nb)) {
                        refresh = true;
                        break;
                    }
                }
            }
            if (!refresh)
                return;
            this.banners.clear();
            if (banners != null) {
                this.banners.addAll(banners);
            }
            // The carousel takes an array, so the cached list is copied out item by item.
            FeedHomeResult.Banner[] bs = new FeedHomeResult.Banner[this.banners.size()];
            for (int i = 0; i < bs.length; ++i) {
                bs[i] = this.banners.get(i);
            }
            Context context = bannerContainer.getContext();
            UIBannerLayout2<FeedHomeResult.Banner> banner = new UIBannerLayout2<>(context);
            banner.setIndicatorPaddingBottom(ClickGuard.dp2px(context, 10f));
            // The ratio is 335/80, about 4.19. The indicator colors are two translucent whites
            // with alpha 0x22 and 0xcc.
            banner.setGivenRatio(335.0f / 80.0f);
            banner.setPointColor(0x22ffffff, 0xccffffff);
            banner.setOnBannerCreateItemViewListener(BannerViewHolder::createBannerView);
            banner.setOnBannerItemClickListener(this::onBannerClick);
            banner.setItems(bs);
            // The old carousel is dropped before the new one is added, so only one is ever shown.
            bannerContainer.removeAllViews();
            bannerContainer.addView(banner);
        }
    }

    /**
     * Row with a follow entry whose target URL is stored in the view tag by bindFollowUrl.
     */
    public static class FollowViewHolder extends RecyclerView.ViewHolder {
        private SoftReference<BaseFragment> activityRef;
        private View followView;
        public FollowViewHolder(BaseFragment activity, View itemView) {
            super(itemView);
            activityRef = new SoftReference<>(activity);
            followView = itemView.findViewById(R.id.recommend_follow);
        }
        private void onFollowClick(View v) {
            BaseFragment activity = activityRef == null ? null : activityRef.get();
            String host = (String) v.getTag();
            if (!TextUtils.isEmpty(host)) {
                if (activity != null) {
                    HuanzheSimpleWebFragment.startWebFragment(activity, host);
                    activity.trackEvent("home_guanzhu");
                }
            }
        }
        public void bindFollowUrl(String host) {
            if (followView != null) {
                followView.setTag(host);
                followView.setOnClickListener(this::onFollowClick);
            }
        }
    }

    /**
     * Like FollowViewHolder, except that a user who is not logged in is sent to the login screen
     * with a request code instead of the URL.
     */
    public static class FollowNoDataViewHolder extends RecyclerView.ViewHolder {
        private SoftReference<BaseFragment> activityRef;
        private View followView;
        public FollowNoDataViewHolder(BaseFragment activity, View itemView) {
            super(itemView);
            activityRef = new SoftReference<>(activity);
            followView = itemView.findViewById(R.id.recommend_follow);
        }
        private void onFollowClick(View v) {
            BaseFragment activity = activityRef == null ? null : activityRef.get();
            if (SP.getInstance().isLoggedIn()) {
                String host = (String) v.getTag();
                if (!TextUtils.isEmpty(host)) {
                    if (activity != null) {
                        HuanzheSimpleWebFragment.startWebFragment(activity, host);
                    }
                }
            } else {
                UCLoginFragment.startWebFragment(activity, LoginConstants.LOGIN_REQUEST);
            }
        }
        public void bindFollowUrl(String host) {
            if (followView != null) {
                followView.setTag(host);
                followView.setOnClickListener(this::onFollowClick);
            }
        }
    }

    /**
     * Shared binding for feed rows: title, content, description, a top gradient on the first row,
     * and a click that opens the feed URL.
     */
    public abstract static class BaseFeedViewHolder extends RecyclerView.ViewHolder {
        protected SoftReference<BaseFragment> activityRef;
        private View actionView;
        private TextView titleView;
        private TextView contentView;
        private TextView descView;
        private View gradientView;
        private View bottomLineView;

        public BaseFeedViewHolder(BaseFragment activity, View itemView) {
            super(itemView);
            activityRef = new SoftReference<>(activity);
            actionView = itemView.findViewById(R.id.item_action);
            titleView = itemView.findViewById(R.id.title);
            contentView = itemView.findViewById(R.id.content);
            descView = itemView.findViewById(R.id.desc);
            gradientView = itemView.findViewById(R.id.gradient);
            bottomLineView = itemView.findViewById(R.id.bottom_line);
        }

        /**
         * The URL is the tag set in bind. An empty string, as stored for a null feed, makes the
         * click do nothing.
         */
        private void onItemClick(View v) {
            BaseFragment activity = activityRef == null ? null : activityRef.get();
            String url = (String) v.getTag();
            if (!TextUtils.isEmpty(url)) {
                if (activity != null) {
                    HuanzheSimpleWebFragment.startWebFragment(activity, url);
                }
            }
        }

        /**
         * isFirst shows the gradient; INVISIBLE rather than GONE keeps its space on the other
         * rows. The title hides when empty.
         */
        public void bind(FeedListResult.Feed feed, boolean isFirst, boolean isLast) {
            if (gradientView != null) {
                gradientView.setVisibility(isFirst ? View.VISIBLE : View.INVISIBLE);
            }
            if (titleView != null && feed != null) {
                titleView.setText(feed.getTitle());
                titleView.setVisibility(TextUtils.isEmpty(feed.getTitle()) ? View.GONE : View.VISIBLE);
            }
            if (contentView != null && feed != null) {
                contentView.setText(feed.getContent());
            }
            if (descView != null && feed != null) {
                String desc = feed.getDesc();
                // Only ASCII spaces are stripped before the empty test, so "   " hides the
                // description. getDesc() has to return non-null here.
                if (TextUtils.isEmpty(desc.replaceAll(" ", ""))) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setText(desc);
                    descView.setVisibility(View.VISIBLE);
                }
            }
            if (actionView != null) {
                actionView.setTag(feed == null ? "" : feed.getUrl());
                actionView.setOnClickListener(this::onItemClick);
            }
        }
    }

    /**
     * Image feed row: the feed's thumbnail shown as a single-item carousel under the common text.
     */
    public static class ImageViewHolder extends BaseFeedViewHolder {
        private LinearLayout container;

        public ImageViewHolder(BaseFragment activity, View itemView) {
            super(activity, itemView);
            container = itemView.findViewById(R.id.container);
        }

        private static View createImageItemView(ViewGroup container, int position, Object item) {
            LayoutInflater li = LayoutInflater.from(container.getContext());
            return li.inflate(R.layout.view_feed_list_item_feed_image_item, container, false);
        }

        /**
         * currentFeed is the feed captured at bind time; its showToolbar flag picks the web screen
         * variant.
         */
        private void onImageClick(FeedListResult.Feed currentFeed, BannerItem item) {
            String url = item == null ? "" : item.getTargetUrl();
            BaseFragment activity = activityRef == null ? null : activityRef.get();
            if (!TextUtils.isEmpty(url)) {
                if (activity != null) {
                    if (currentFeed.showToolbar()) {
                        HuanzheNaviBarWebFragment.startWebFragment(activity, url);
                    } else {
                        HuanzheSimpleWebFragment.startWebFragment(activity, url);
                    }
                }
            }
        }

        @Override
        public void bind(FeedListResult.Feed feed, boolean isFirst, boolean isLast) {
            super.bind(feed, isFirst, isLast);
            // A new carousel replaces the old one on every bind, with 9dp side margins and a
            // 335/240 ratio.
            if (container != null) {
                UIBannerLayout2<BannerItem> banner = new UIBannerLayout2<>(container.getContext());
                banner.setGivenRatio(335.0f / 240.0f);
                banner.setOnBannerCreateItemViewListener(ImageViewHolder::createImageItemView);
                banner.setOnBannerItemClickListener(item -> onImageClick(feed, item));
                container.removeAllViews();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = lp.rightMargin = ClickGuard.dp2px(container.getContext(), 9f);
                container.addView(banner, lp);
                // The one item gives an empty id and null back color; image and target come from
                // the feed, or "" when it is null.
                banner.setItems(new BannerItem() {
                    @Override
                    public String getId() {
                        return "";
                    }

                    @Override
                    public String getImageUrl() {
                        return feed == null ? "" : feed.getLitpic();
                    }

                    @Override
                    public String getBackColor() {
                        return null;
                    }

                    @Override
                    public String getTargetUrl() {
                        return feed == null ? "" : feed.getUrl();
                    }
                });
            }
        }
    }

    /**
     * Video feed row: the common text plus a thumbnail loaded from the feed's litpic.
     */
    public static class VideoViewHolder extends BaseFeedViewHolder {
        private SimpleDraweeView videoImage;

        public VideoViewHolder(BaseFragment activity, View itemView) {
            super(activity, itemView);
            videoImage = itemView.findViewById(R.id.image);
        }

        @Override
        public void bind(FeedListResult.Feed feed, boolean isFirst, boolean isLast) {
            super.bind(feed, isFirst, isLast);
            String imageUrl = feed == null ? "" : feed.getLitpic();
            ImageLoader.getInstance().loadImage(videoImage, imageUrl);
        }
    }

    public static class NoDataViewHolder extends RecyclerView.ViewHolder {
        public NoDataViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Article feed row whose left icon shows only when the feed has a title.
     */
    public static class TextViewHolder extends BaseFeedViewHolder {
        private View leftIcon;
        public TextViewHolder(BaseFragment activity, View itemView) {
            super(activity, itemView);
            leftIcon = itemView.findViewById(R.id.left_icon);
        }

        @Override
        public void bind(FeedListResult.Feed feed, boolean isFirst, boolean isLast) {
            super.bind(feed, isFirst, isLast);
            if (leftIcon != null) {
                leftIcon.setVisibility(TextUtils.isEmpty(feed.getTitle()) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Voice feed row. Its icon switches between a loading animation, a play animation and an error
     * image, depending on player state pushed in from the adapter.
     */
    public static class VoiceViewHolder extends BaseFeedViewHolder {
        private SimpleDraweeView playImage;
        private DraweeController loadingController;
        private DraweeController playingController;
        private DraweeController errorController;
        private SimpleDraweeView avatarImage;
        private TextView playTip;
        private TextView playTime;
        private String voiceUrl;

        public VoiceViewHolder(BaseFragment activity, View itemView) {
            super(activity, itemView);
            playImage = itemView.findViewById(R.id.play_image);
            avatarImage = itemView.findViewById(R.id.avatar_image);
            playTip = itemView.findViewById(R.id.play_tip);
            playTime = itemView.findViewById(R.id.play_time);
            // The three controllers are built once per holder. The play animation does not
            // autoplay, so it starts as a still frame until updatePlayState starts it.
            if (playImage != null) {
                loadingController =
                        Fresco.newDraweeControllerBuilder()
                                .setUri("asset:///list_voice_loading.gif")
                                .setAutoPlayAnimations(true)
                                .build();
                playingController =
                        Fresco.newDraweeControllerBuilder()
                                .setUri("asset:///list_voice_play.gif")
                                .setAutoPlayAnimations(false)
                                .build();
                errorController =
                        Fresco.newDraweeControllerBuilder()
                                .setUri("asset:///list_voice_error.png")
                                .setAutoPlayAnimations(false)
                                .build();
                playImage.setController(playingController);
            }
            View player = itemView.findViewById(R.id.player);
            if (player != null) {
                player.setOnClickListener(this::onPlayerClick);
            }
        }

        /**
         * Only sends commands to the audio player; the icon and text change later, when
         * onPlayerMessage dispatches the resulting states. On the same URL it pauses if playing,
         * resumes if paused, and otherwise replays from the start. On a different URL it stops the
         * current audio and plays this one.
         */
        private void onPlayerClick(View v) {
            if (TextUtils.isEmpty(voiceUrl))
                return;
            if (voiceUrl.equals(playingUrl)) {
                if (AudioPlayer.getInstance().isPlaying()) {
                    AudioPlayer.getInstance().pause();
                } else if (AudioPlayer.getInstance().isPaused()) {
                    AudioPlayer.getInstance().resume();
                } else {
                    AudioPlayer.getInstance().stop();
                    if (!TextUtils.isEmpty(voiceUrl)) {
                        AudioPlayer.getInstance().play(voiceUrl);
                    }
                    playingUrl = voiceUrl;
                }
            } else {
                AudioPlayer.getInstance().stop();
                if (!TextUtils.isEmpty(voiceUrl)) {
                    AudioPlayer.getInstance().play(voiceUrl);
                }
                playingUrl = voiceUrl;
            }
        }

        /**
         * voiceUrl is kept for clicks and for dispatchPlayState matching. Passing position 0 means
         * binding never starts the play animation, even in the Playing state.
         */
        public void bind(FeedListResult.Feed feed, String playState, String duration, boolean isFirst, boolean isLast) {
            super.bind(feed, isFirst, isLast);
            String avatarUrl = feed == null ? "" : feed.getAvatarUrl();
            ImageLoader.getInstance().loadImage(avatarImage, avatarUrl);
            voiceUrl = feed == null ? "" : feed.getVoiceUrl();
            updatePlayState(playState, duration, 0);
        }

        @SuppressLint("SetTextI18n")
        public void updatePlayState(String playState, String duration, int position) {
            if ("Paused".equals(playState)
                    || "Stoped".equals(playState)
                    || "Completed".equals(playState)
                    || "Errored".equals(playState)
                    || "Released".equals(playState)) {
                if (playTip != null) {
                    playTip.setText(R.string.feed_home_19);
                }
                if (playImage != null) {
                    if (playImage.getController() != playingController) {
                        playImage.setController(playingController);
                    }
                }
                // Stopping the animation leaves the play icon still while not playing.
                Animatable ap = playingController == null ? null : playingController.getAnimatable();
                if (ap != null && ap.isRunning()) {
                    ap.stop();
                }
            }
            if ("PrepareStart".equals(playState)
                    || "Prepared".equals(playState)
                    || "Started".equals(playState)
                    || "Resumed".equals(playState)
                    || "Playing".equals(playState)) {
                if (playTip != null) {
                    playTip.setText(R.string.feed_home_20);
                }
            }
            if ("PrepareStart".equals(playState)
                    || "Prepared".equals(playState)) {
                if (playImage != null) {
                    if (playImage.getController() != loadingController) {
                        playImage.setController(loadingController);
                    }
                }
            }
            // Waiting for a positive position keeps the loading icon up until audio has actually
            // advanced.
            if ("Playing".equals(playState) && position > 0) {
                if (playImage != null) {
                    if (playImage.getController() != playingController) {
                        playImage.setController(playingController);
                    }
                }
                Animatable anim = playingController == null ? null : playingController.getAnimatable();
                if (anim != null && !anim.isRunning()) {
                    anim.start();
                }
            }
            // Paused and the active states keep showing the latest time; terminal states leave
            // whatever text was there. An empty value shows "00:00".
            if (!"Stoped".equals(playState)
                    && !"Completed".equals(playState)
                    && !"Errored".equals(playState)
                    && !"Released".equals(playState)) {
                if (playTime != null) {
                    if (TextUtils.isEmpty(duration)) {
                        duration = "00:00";
                    }
                    playTime.setText(duration);
                }
            }

            // Errored first falls into the idle block above, which sets the play controller, and
            // then switches to the error image here.
            if ("Errored".equals(playState)) {
                if (playImage != null) {
                    if (playImage.getController() != errorController) {
                        playImage.setController(errorController);
                    }
                }
            }
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class DefaultViewHolder extends RecyclerView.ViewHolder {
        public DefaultViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Top-row data. Each list is cleared and refilled in place, so holders and pager adapters that
     * keep these references see the new contents.
     */
    private List<FeedHomeResult.Heads> heads = new ArrayList<>();
    private List<FeedHomeResult.Recommend> recommends = new ArrayList<>();
    private List<FeedHomeResult.Banner> banners = new ArrayList<>();
    private List<FeedFlagResult.Flag> flags = new ArrayList<>();
    private List<FeedListResult.Feed> feeds = new ArrayList<>();
    /**
     * Target opened by the flag bar's right-side click; it is also bound into the follow rows.
     */
    private String followUrl;

    /**
     * Starts true, so an empty feed area shows the loading row until setLoading(false) switches it
     * to the no-data row.
     */
    private boolean loading = true;

    public FeedAdapter(BaseFragment activity,
                       UIExpandFlagContainer.OnFlagItemSelectListener flagSelectListener) {
        activityRef = new SoftReference<>(activity);
        this.flagSelectListener = flagSelectListener;
    }

    /**
     * Returns the flag row container's y position in window coordinates, or 0 before any flag row
     * exists.
     */
    public int getFlagsTop() {
        if (flagsLayout == null)
            return 0;
        int[] location = new int[2];
        flagsLayout.getLocationInWindow(location);
        return location[1];
    }

    private void onFlagSelected(UIExpandFlagContainer.Flag flag) {
        if (flagSelectListener != null) {
            flagSelectListener.onSelected(flag);
        }
    }

    /**
     * Wired as the flag bar's non-expandable right click; it opens followUrl with the toolbar on
     * and logs an event.
     */
    private void onFollowClick(View v) {
        BaseFragment activity = activityRef == null ? null : activityRef.get();
        if (!TextUtils.isEmpty(followUrl)) {
            if (activity != null) {
                HuanzheSimpleWebFragment.launchWebPageFromFragment(activity, followUrl, true);
                activity.trackEvent("home_guanzhu");
            }
        }
    }

    /**
     * Fixed positions: 0 gives 1 (header), 1 gives 2 (heads and recommends), 2 gives 3 or 0, and 3
     * gives 6 or 0. Feed rows map position minus 4 to a feed. A null feed or an unknown type gives
     * 0, the default row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        if (position == 1) {
            return 2;
        }
        if (position == 2) {
            if (banners.size() > 0) {
                return 3;
            } else {
                return 0;
            }
        }
        if (position == 3) {
            if (flags.size() > 0) {
                return 6;
            } else {
                return 0;
            }
        }
        // With no feeds, position 4 is the single placeholder: 12 while loading, else 11.
        if (feeds.size() <= 0) {
            return loading ? 12 : 11;
        }
        FeedListResult.Feed feed = feeds.get(position - 4);
        if (feed != null) {
            if ("video".equals(feed.getType())) {
                return 7;
            } else if ("voice".equals(feed.getType())) {
                return 8;
            } else if ("article".equals(feed.getType())) {
                return 9;
            } else if ("image".equals(feed.getType())) {
                return 10;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // Four fixed rows plus one per feed, or plus one placeholder when empty. 0 feeds give 5,
        // and 3 feeds give 7.
        int rc = feeds.size();
        if (rc <= 0)
            rc = rc + 1;
        return rc + 4;
    }

    public boolean hasFeeds() {
        return feeds != null && feeds.size() > 0;
    }

    /**
     * Several holders can hold the same URL; each one that does is updated. The url must be
     * non-null.
     */
    private void dispatchPlayState(String url, String playState, String duration, int position) {
        for (VoiceViewHolder holder : voiceHolders) {
            if (url.equals(holder.voiceUrl)) {
                holder.updatePlayState(playState, duration, position);
            }
        }
    }

    /**
     * Moves the flags view back into the list row. It is removed from the outside container only
     * when that container is its parent. Returns false if there is no flag row, or if the view is
     * still attached somewhere else.
     */
    public boolean detachFlags(ViewGroup flagContainer) {
        ViewParent parent = flagsView == null ? null : flagsView.getParent();
        if (flagContainer != null && parent == flagContainer)
            flagContainer.removeAllViews();

        return flagHolder != null && flagHolder.attachFlagView(flagsView);
    }

    /**
     * Moves the flags view out to an outside container at the feed_list_head_height dimension.
     * Clearing the row first is what frees the view, so the getParent() check can pass; reversing
     * the order would always fail while the row holds it.
     */
    public boolean attachFlags(ViewGroup flagContainer) {
        if (flagHolder != null) {
            flagHolder.clearContainer();
        }
        if (flagContainer != null && flagsView != null && flagsView.getParent() == null) {
            flagContainer.addView(flagsView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    flagContainer.getResources().getDimensionPixelSize(R.dimen.feed_list_head_height)));
            return true;
        } else return false;
    }

    /**
     * Copies the given lists so later changes by the caller do not affect the adapter. A null
     * argument just empties that section.
     */
    public void setTopData(List<FeedHomeResult.Heads> heads,
                           List<FeedHomeResult.Recommend> recommends,
                           List<FeedHomeResult.Banner> banners) {
        this.heads.clear();
        if (heads != null) {
            this.heads.addAll(heads);
        }
        this.recommends.clear();
        if (recommends != null) {
            this.recommends.addAll(recommends);
        }
        this.banners.clear();
        if (banners != null) {
            this.banners.addAll(banners);
        }
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * Dispatches on holder class. Feed holders also require a non-empty feed list, because they
     * index feeds at position minus 4. Header, placeholder and default rows need no binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadsViewHolder) {
            HeadsViewHolder hvh = (HeadsViewHolder) holder;
            hvh.setHeads(heads);
            hvh.setRecommends(recommends);
            return;
        } else if (holder instanceof BannerViewHolder) {
            BannerViewHolder bvh = (BannerViewHolder) holder;
            bvh.setBanners(banners);
            return;
        } else if (holder instanceof FollowViewHolder) {
            FollowViewHolder fvh = (FollowViewHolder) holder;
            fvh.bindFollowUrl(followUrl);
            return;
        } else if (holder instanceof FollowNoDataViewHolder) {
            FollowNoDataViewHolder fvh = (FollowNoDataViewHolder) holder;
            fvh.bindFollowUrl(followUrl);
            return;
        } else if (holder instanceof FlagViewHolder) {
            FlagViewHolder fvh = (FlagViewHolder) holder;
            fvh.bindFlags(flagsView, flags);
            return;
        } else if (holder instanceof VideoViewHolder && feeds.size() > 0) {
            VideoViewHolder fvh = (VideoViewHolder) holder;
            fvh.bind(feeds.get(position - 4), position -4 == 0, position - 4 == feeds.size() - 1);
            return;
        } else if (holder instanceof VoiceViewHolder && feeds.size() > 0) {
            VoiceViewHolder fvh = (VoiceViewHolder) holder;
            FeedListResult.Feed feed = feeds.get(position - 4);
            // The feed's duration is cached only when no entry exists, so live elapsed time from
            // onPlayerMessage is not overwritten on rebind.
            if (TextUtils.isEmpty(durations.get(feed.getVoiceUrl()))) {
                durations.put(feed.getVoiceUrl(), feed.getDuration());
            }
            fvh.bind(feed,
                    playStates.get(feed.getVoiceUrl()),
                    durations.get(feed.getVoiceUrl()),
                    position -4 == 0,
                    position - 4 == feeds.size() - 1);
            return;
        } else if (holder instanceof TextViewHolder && feeds.size() > 0) {
            TextViewHolder fvh = (TextViewHolder) holder;
            fvh.bind(feeds.get(position - 4), position -4 == 0, position - 4 == feeds.size() - 1);
            return;
        } else if (holder instanceof ImageViewHolder && feeds.size() > 0) {
            ImageViewHolder fvh = (ImageViewHolder) holder;
            fvh.bind(feeds.get(position - 4), position -4 == 0, position - 4 == feeds.size() - 1);
            return;
        }
    }

    /**
     * Inflates the layout for the view type chosen by getItemViewType; type 4, type 5 and unknown
     * types are also handled here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if (viewType == 1) {
            view = inflater.inflate(R.layout.view_feed_list_item_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.view_feed_list_item_recommend, parent, false);
            return new HeadsViewHolder(activityRef == null ? null : activityRef.get(), view);
        } else if (viewType == 3) {
            view = inflater.inflate(R.layout.view_feed_list_item_banner, parent, false);
            return new BannerViewHolder(activityRef == null ? null : activityRef.get(), view);
        } else if (viewType == 4) {
            view = inflater.inflate(R.layout.view_feed_list_item_follow, parent, false);
            return new FollowViewHolder(activityRef == null ? null : activityRef.get(), view);
        } else if (viewType == 5) {
            view = inflater.inflate(R.layout.view_feed_list_item_follow_nodata, parent, false);
            return new FollowNoDataViewHolder(activityRef == null ? null : activityRef.get(), view);
        } else if (viewType == 6) {
            // Inflated once and shared; later flag rows reuse the same view instead of creating
            // another.
            if (flagsView == null) {
                flagsView = inflater.inflate(R.layout.view_feed_home_flags, parent, false);
            }
            view = inflater.inflate(R.layout.view_feed_list_item_flag, parent, false);
            // The flag row's right-click goes to the adapter's onFollowClick, and flagHolder and
            // flagsLayout now point at this newest row.
            flagHolder = new FlagViewHolder(view, this::onFlagSelected, this::onFollowClick);
            flagsLayout = flagHolder.getContainer();
            return flagHolder;
        } else if (viewType == 7) {
            view = inflater.inflate(R.layout.view_feed_list_item_feed_video, parent, false);
            return new VideoViewHolder(activityRef == null ? null : activityRef.get(), view);
        } else if (viewType == 8) {
            view = inflater.inflate(R.layout.view_feed_list_item_feed_voice, parent, false);
            VoiceViewHolder vvh = new VoiceViewHolder(activityRef == null ? null : activityRef.get(), view);
            // Registered so dispatchPlayState can reach it whichever position it is bound to.
            voiceHolders.add(vvh);
            return vvh;
        } else if (viewType == 9) {
            view = inflater.inflate(R.layout.view_feed_list_item_feed_text, parent, false);
            return new TextViewHolder(activityRef == null ? null : activityRef.get(), view);
        } else if (viewType == 10) {
            view = inflater.inflate(R.layout.view_feed_list_item_feed_image, parent, false);
            return new ImageViewHolder(activityRef == null ? null : activityRef.get(), view);
        } else if (viewType == 11) {
            view = inflater.inflate(R.layout.view_feed_list_item_feed_nodata, parent, false);
            return new NoDataViewHolder(view);
        } else if (viewType == 12) {
            view = inflater.inflate(R.layout.view_feed_list_item_feed_nodata_loading, parent, false);
            return new LoadingViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.view_feed_list_item_default, parent, false);
            return new DefaultViewHolder(view);
        }
    }

    /**
     * Replacing, rather than appending, also clears cached durations and play states, so old times
     * do not carry into a new list.
     */
    public void setFeeds(final List<FeedListResult.Feed> feeds, boolean append) {
        if (!append) {
            this.feeds.clear();
            this.durations.clear();
            this.playStates.clear();
        }
        if (feeds != null) {
            this.feeds.addAll(feeds);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the flag list and follow target together, then rebinds every row.
     */
    public void setFlags(List<FeedFlagResult.Flag> flags, String followUrl) {
        this.flags.clear();
        if (flags != null) {
            this.flags.addAll(flags);
        }
        this.followUrl = followUrl;
        notifyDataSetChanged();
    }

    /**
     * Expects JSON with a URL-encoded voice URL in "data", a state name in "type", and for Playing
     * a millisecond "position". Malformed input or a decoding failure is silently ignored.
     */
    public void onPlayerMessage(String message) {
        try {
            JSONObject data = new JSONObject(message);
            String voice = URLDecoder.decode(data.optString("data", ""), "utf-8");
            String playState = data.optString("type", "");
            playStates.put(voice, playState);
            if ("Playing".equals(playState)) {
                int position = data.optInt("position", 0);
                int second = position / 1000;
                // Updates when the second changes, at second 0, or on the first non-zero position
                // after a zero. For example, lastSecond 3 and position 3500 give second 3, so
                // nothing is sent unless lastPosition was 0.
                if (lastSecond != second
                        || second == 0
                        || lastPosition == 0 && position != 0) {
                    lastSecond = second;
                    int minute = second / 60;
                    int mod = second % 60;
                    // A fixed locale keeps the digits independent of device settings. Position
                    // 65400 gives second 65, which is 1 minute and 5 seconds, shown as "01:05".
                    String duration = String.format(Locale.CHINESE, "%02d:%02d", minute, mod);
                    durations.put(voice, duration);
                    dispatchPlayState(voice, playState, duration, position);
                }
                lastPosition = position;
            } else {
                // These states reset the time to "00:00"; Paused and Resumed keep the last elapsed
                // time, so a paused row still shows where it stopped.
                if ("PrepareStart".equals(playState)
                        || "Prepared".equals(playState)
                        || "Started".equals(playState)
                        || "Stoped".equals(playState)
                        || "Completed".equals(playState)
                        || "Errored".equals(playState)
                        || "Released".equals(playState)) {
                    durations.put(voice, "00:00");
                }
                dispatchPlayState(voice, playState, durations.get(voice), 0);
            }
        } catch (Exception e) {
        }
    }
}
