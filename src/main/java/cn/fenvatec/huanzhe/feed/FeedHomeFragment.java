/*
 * Drives a home feed screen. Startup, refresh and login-state events call loadHomeData, which
 * fills the header (heads, recommends, banners). After a response or failure it chains to
 * loadFlags, which picks a flag and loads the first feed page for it. Later pages arrive through
 * the list's load-more listener. The fields selectedFlag, page and adapter are shared by these
 * steps. Scrolling moves the flag bar between the list and a fixed top container, and audio player
 * messages reach the adapter through MessageHandler, registered while the view exists.
 */
package cn.fenvatec.huanzhe.feed;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.common.view.UISwipeRefreshLayout;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.api.AppCBSApi;
import cn.fenvatec.huanzhe.base.HuanzheBaseFragment;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;
import cn.fenvatec.huanzhe.base.SP;
import cn.fenvatec.huanzhe.result.FeedFlagResult;
import cn.fenvatec.huanzhe.result.FeedHomeResult;
import cn.fenvatec.huanzhe.result.FeedListResult;
import cn.fenvatec.huanzhe.ui.UIExpandFlagContainer;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.media.audio.AudioPlayer;
import com.dalritec.core.ui.UIRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.AppConfig;
import unnamed.FeedAdapter;
import unnamed.LoginConstants;
import unnamed.ResponseCallback;

public class FeedHomeFragment extends HuanzheBaseFragment {
    public FrameLayout topFlagContainer;
    public View topSearchShadow;
    public View topSearchMaskBottom;
    /**
     * Pixel threshold compared with adapter.getFlagsTop() when deciding whether to pin the flag
     * bar. It stays 0 until computeHeaderOffset succeeds.
     */
    public int headerOffset;

    public UIRecyclerView feedList;
    public UISwipeRefreshLayout refreshLayout;

    public FeedAdapter adapter;
    public MessageHandler messageHandler;

    /**
     * Flag whose id is sent as keyword_id. While it is null, loadList returns without requesting
     * anything.
     */
    public UIExpandFlagContainer.Flag selectedFlag;

    /**
     * One-based number of the most recently requested page. It is reset to 1 for a first page and
     * incremented for each load-more.
     */
    public int page = 1;

    @Override
    public void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);

        // Prepares the shared player once, when the fragment is created.
        AudioPlayer.getInstance().prepare();
    }

    @Override
    public void onReceiveEvent(String action, Bundle bundle) {
        super.onReceiveEvent(action, bundle);
        // Any of the three account events stops playback and restarts the whole chain, because
        // loadHomeData leads on to flags and the feed list.
        if ("LoginSuccess".equals(action) || "LogoutSuccess".equals(action) || "LogoffSuccess".equals(action)) {
            AudioPlayer.getInstance().stop();
            loadHomeData();
        }
    }

    public final void loadHomeData() {
        if (adapter != null) {
            adapter.setLoading(true);
        }
        Map<String, String> param = new HashMap<>();
        // The current time in milliseconds gives each request a different value for "t".
        param.put("t", String.valueOf(System.currentTimeMillis()));
        request(AppCBSApi.class, "getFeedHomeBasicDataStatic", param, new ResponseCallback<FeedHomeResult>() {
            @Override
            public void onRequest(ApiCall<FeedHomeResult> call) {
            }

            @Override
            public void onResponse(ApiCall<FeedHomeResult> call, FeedHomeResult response) {
                // The pull-to-refresh spinner is cleared first, whatever the outcome.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (response != null) {
                    if (response.isSuccess()) {
                        // fitData runs before the three lists are read and handed to the adapter.
                        response.fitData();
                        bindHomeData(response.getHeads(), response.getRecommends(), response.getBanners());
                    } else {
                        toast(response.getMsg());
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                }
                if (adapter != null) {
                    adapter.setLoading(false);
                }
                // Flags are requested even when the header failed, so the feed part can still
                // load. The no-network path below does not continue the chain.
                requestFlagsStatic(FeedHomeFragment.this);
            }

            @Override
            public void onWaiting(ApiCall<FeedHomeResult> call) {
            }

            @Override
            public void onNoNetwork(ApiCall<FeedHomeResult> call) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                toast(getResString(R.string.dialog_text_m2));
                if (adapter != null) {
                    adapter.setLoading(false);
                }
            }

            @Override
            public void onFailure(ApiCall<FeedHomeResult> call, Throwable e) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                toast(getResString(R.string.error_network_error_tip));
                if (adapter != null) {
                    adapter.setLoading(false);
                }
                requestFlagsStatic(FeedHomeFragment.this);
            }
        });
    }

    public final void bindHomeData(List<FeedHomeResult.Heads> heads, List<FeedHomeResult.Recommend> recommends, List<FeedHomeResult.Banner> banners) {
        if (adapter != null) {
            adapter.setTopData(heads, recommends, banners);
        }
    }

    public final void loadFlags() {
        if (adapter != null) {
            adapter.setLoading(true);
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("type", "1");
        request(AppCBSApi.class, "getFeedHomeFlagData", param, new ResponseCallback<FeedFlagResult>() {
            @Override
            public void onRequest(ApiCall<FeedFlagResult> call) {
            }

            @Override
            public void onResponse(ApiCall<FeedFlagResult> call, FeedFlagResult response) {
                if (adapter != null) {
                    adapter.setLoading(false);
                }
                if (response != null && response.isSuccess()) {
                    // Selection must happen before loadListStatic, since loadList does nothing
                    // while selectedFlag is null.
                    selectedFlag = selectFlagStatic(FeedHomeFragment.this, response.getFlags(), response.getAttentionUrl());
                    applyFlags(FeedHomeFragment.this, response.getFlags());
                    loadListStatic(FeedHomeFragment.this, true);
                } else {
                    selectedFlag = null;
                }
                // No usable flag: show an empty list
                if (response == null || !response.isSuccess() || selectedFlag == null) {
                    appendFeeds(FeedHomeFragment.this, null, false);
                    if (feedList != null) {
                        feedList.setLoadMoreable(canLoadMore(FeedHomeFragment.this));
                    }
                }
            }

            @Override
            public void onWaiting(ApiCall<FeedFlagResult> call) {
            }

            // With no network or a failed flag request, the current selection and list stay as
            // they are.
            @Override
            public void onNoNetwork(ApiCall<FeedFlagResult> call) {
                if (adapter != null) {
                    adapter.setLoading(false);
                }
            }

            @Override
            public void onFailure(ApiCall<FeedFlagResult> call, Throwable e) {
                if (adapter != null) {
                    adapter.setLoading(false);
                }
            }
        });
    }

    // Keeps the previous selection if it is still among the flags, otherwise selects the first one
    public final UIExpandFlagContainer.Flag selectFlag(List<FeedFlagResult.Flag> flags, String url) {
        UIExpandFlagContainer.Flag def = null;
        if (flags != null && flags.size() > 0) {
            if (selectedFlag != null) {
                boolean hasSelected = false;
                for (FeedFlagResult.Flag flag : flags) {
                    // Matching relies on selectedFlag.equals against the new entries. On a match,
                    // the new entry is marked selected but the older selectedFlag object is
                    // returned. If the old flag is missing, the first entry is used, so the list
                    // [A, B] with B previously selected keeps B, and [C, D] switches to C.
                    if (selectedFlag.equals(flag)) {
                        hasSelected = true;
                        flag.select(true);
                        break;
                    }
                }
                if (hasSelected) {
                    def = selectedFlag;
                } else {
                    def = flags.get(0);
                }
            } else {
                def = flags.get(0);
            }
            if (def != null) {
                def.select(true);
            }
            if (adapter != null) {
                adapter.setFlags(flags, url);
            }
        } else {
            // A null or empty list is still passed to the adapter. def stays null, so the caller
            // ends with no selection.
            if (adapter != null) {
                adapter.setFlags(flags, url);
            }
        }
        return def;
    }

    public final void appendFeedItems(List<FeedListResult.Feed> items, boolean append) {
        if (adapter != null) {
            adapter.setFeeds(items, append);
        }
    }

    /**
     * Requires a selected flag. A first page resets paging and replaces the list, and any later
     * call appends the next page.
     */
    public final void loadList(boolean firstPage) {
        if (selectedFlag == null) {
            return;
        }
        if (feedList != null) {
            feedList.startLoading();
        }
        if (firstPage) {
            // A new first page replaces every item, so any audio still playing is stopped.
            AudioPlayer.getInstance().stop();
        }
        // page advances before the request and is rolled back on failure or no network. After
        // pages 1 and 2 load and page 3 fails, the next load-more asks for page 3 again.
        if (firstPage) {
            page = 1;
        } else {
            page++;
        }
        if (adapter != null) {
            adapter.setLoading(true);
        }
        Map<String, String> param = new HashMap<String, String>();
        // The id and page are read now, so changing the selection later does not change this
        // request.
        param.put("keyword_id", selectedFlag.getId());
        param.put("page", String.valueOf(page));
        request(AppCBSApi.class, "getFeedHomeListData", param, new ResponseCallback<FeedListResult>() {
            @Override
            public void onRequest(ApiCall<FeedListResult> call) {
            }

            @Override
            public void onResponse(ApiCall<FeedListResult> call, FeedListResult response) {
                if (feedList != null) {
                    feedList.stopLoading();
                }
                if (response != null && response.isSuccess()) {
                    response.checkHotFollowType();
                    List<FeedListResult.Feed> items = response.getFeeds();
                    // The first page replaces the adapter's feeds and later pages are appended.
                    appendFeeds(FeedHomeFragment.this, items, !firstPage);
                    if (feedList != null) {
                        feedList.setLoadMoreable(canLoadMore(FeedHomeFragment.this));
                    }
                    // An empty page after items are already shown marks the end. For example, if
                    // pages 1 and 2 gave 40 items and page 3 gives none, the "all loaded" footer
                    // is shown.
                    if (adapter.hasFeeds() && (items == null || items.size() <= 0) && feedList != null) {
                        feedList.setLoadAlled();
                    }
                }
                if (adapter != null) {
                    adapter.setLoading(false);
                }
            }

            @Override
            public void onWaiting(ApiCall<FeedListResult> call) {
            }

            @Override
            public void onNoNetwork(ApiCall<FeedListResult> call) {
                if (feedList != null) {
                    feedList.stopLoading();
                }
                // Undoes the increment made before the request, so a retry asks for the same page
                // again.
                if (!firstPage) {
                    page--;
                }
                if (feedList != null) {
                    feedList.setLoadMoreable(canLoadMore(FeedHomeFragment.this));
                }
                if (adapter != null) {
                    adapter.setLoading(false);
                }
            }

            @Override
            public void onFailure(ApiCall<FeedListResult> call, Throwable e) {
                if (feedList != null) {
                    feedList.stopLoading();
                }
                if (!firstPage) {
                    page--;
                }
                if (feedList != null) {
                    feedList.setLoadMoreable(canLoadMore(FeedHomeFragment.this));
                }
                if (adapter != null) {
                    adapter.setLoading(false);
                }
            }
        });
    }

    /**
     * Called by loadMoreListener when the list reaches its end.
     */
    private void loadMore() {
        loadList(false);
    }

    /**
     * Load-more is enabled whenever the adapter holds any feeds, not from a known page count.
     */
    public final boolean hasMoreData() {
        return adapter != null && adapter.hasFeeds();
    }

    /**
     * Picking a flag replaces the selection and reloads from page 1.
     */
    private void onFlagSelected(UIExpandFlagContainer.Flag flag) {
        selectedFlag = flag;
        loadList(true);
    }

    private void onSearchClick(View view) {
        HuanzheSimpleWebFragment.startWebFragment(this, LoginConstants.SEARCH_URL);
        trackEvent("home_search");
    }

    /**
     * Pull-to-refresh stops audio, restarts the header, flag and list chain, and requests the
     * message tip through SP.
     */
    private void onRefresh() {
        AudioPlayer.getInstance().stop();
        loadHomeData();
        SP.getInstance().requestMsgTipFromFragment(this);
    }

    /**
     * The flag bar is docked back into the list when the first visible item is position 0 with the
     * bar at y 0, or when its top is at least headerOffset. Otherwise it is attached to the fixed
     * top container. With headerOffset 93, a bar top of 300 keeps it in the list and a top of 40
     * pins it. The shadow and mask change only when attach or detach returns true.
     */
    public final void updateTopViewVisibility() {
        if (adapter == null || topFlagContainer == null) {
            return;
        }
        // This cast requires feedList to use a LinearLayoutManager.
        LinearLayoutManager llm = (LinearLayoutManager) feedList.getLayoutManager();
        int p = llm.findFirstVisibleItemPosition();
        int y = adapter.getFlagsTop();
        AppConfig.log("FeedHomeFragment", "y: " + y + ", p: " + p);
        if ((p == 0 && y == 0) || y >= headerOffset) {
            if (adapter.detachFlags(topFlagContainer)) {
                if (topSearchShadow != null) {
                    topSearchShadow.setVisibility(View.INVISIBLE);
                }
                if (topSearchMaskBottom != null) {
                    topSearchMaskBottom.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (adapter.attachFlags(topFlagContainer)) {
                if (topSearchShadow != null) {
                    topSearchShadow.setVisibility(View.VISIBLE);
                }
                if (topSearchMaskBottom != null) {
                    topSearchMaskBottom.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        loadHomeData();
    }

    /**
     * Re-checks the pinned flag bar on every scroll step.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            onListScrolled(FeedHomeFragment.this);
        }
    };

    public UIRecyclerView.OnLoadMoreListener loadMoreListener = new UIRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMore();
        }
    };

    /**
     * Receives flag taps from the adapter's flag container, which is given this listener in
     * onContentViewCreated.
     */
    public UIExpandFlagContainer.OnFlagItemSelectListener flagSelectListener
            = new UIExpandFlagContainer.OnFlagItemSelectListener() {
        @Override
        public void onSelected(UIExpandFlagContainer.Flag flag) {
            FeedHomeFragment.this.onFlagSelected(flag);
        }
    };

    // Status bar height plus the list's top overlap
    public final void computeHeaderOffset() {
        if (feedList == null || adapter == null) {
            return;
        }
        // The offset is only computed when the host is a BaseActivity, and headerOffset keeps its
        // previous value otherwise.
        if (!(getActivity() instanceof BaseActivity)) {
            return;
        }
        int h = 0;
        Resources res = getResources();
        // The status bar height is looked up by its system dimen name. If the id is not found,
        // only the list overlap is counted.
        int statusBarHeightId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            h += res.getDimensionPixelSize(statusBarHeightId);
        }
        h += getResources().getDimensionPixelSize(R.dimen.feed_list_top_merge);
        // For example, a 63 px status bar plus a 30 px overlap gives 93. A total of 0 leaves
        // headerOffset unchanged.
        if (h > 0) {
            headerOffset = h;
        }
    }

    @Override
    public void onContentViewCreated(View v, Bundle savedInstanceState) {
        super.onContentViewCreated(v, savedInstanceState);

        topFlagContainer = v.findViewById(R.id.top_flag_container);
        topSearchShadow = v.findViewById(R.id.top_search_shadow);
        topSearchMaskBottom = v.findViewById(R.id.top_search_mask_bottom);
        // The adapter must exist before the handler that forwards player messages to it. The
        // handler stays registered with the player singleton until onDestroyView removes it.
        adapter = new FeedAdapter(this, flagSelectListener);
        messageHandler = new MessageHandler(adapter);
        AudioPlayer.getInstance().addHandler(messageHandler);

        refreshLayout = v.findViewById(R.id.refresh_layout);
        feedList = v.findViewById(R.id.feed_list);
        // Called after feedList and adapter are assigned, because it returns early if either is
        // null.
        computeHeaderOffset();

        View topSearch = v.findViewById(R.id.top_search);
        if (topSearch != null) {
            topSearch.setOnClickListener(view -> onSearchClick(view));
        }

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(() -> onRefresh());
        }

        if (feedList != null) {
            feedList.addOnScrollListener(scrollListener);
            // The swipe layout handles refresh, so the list's own refresh is off. Load-more starts
            // off and is turned on once feeds are present.
            feedList.setAutoLoadMore(true);
            feedList.setRefreshable(false);
            feedList.setLoadMoreable(false);
            feedList.setLoadMoreView(R.layout.view_list_loadmore);
            feedList.setOnLoadMoreListener(loadMoreListener);
            feedList.setLoadAlledViewId(R.layout.view_list_loadalled);
            feedList.setAdapter(adapter);
        }

        // Clears any playback left over from before the view was rebuilt.
        AudioPlayer.getInstance().stop();
    }

    /**
     * Acts only when the top container has a child holding R.id.flag_container. It passes the
     * container a new ArrayList copy of the flags, or null.
     */
    public final void showFlags(List<FeedFlagResult.Flag> flags) {
        if (topFlagContainer != null && topFlagContainer.getChildCount() > 0) {
            UIExpandFlagContainer flagContainer
                    = topFlagContainer.findViewById(R.id.flag_container);
            if (flagContainer != null) {
                flagContainer.setFlags(flags == null ? null : new ArrayList<>(flags));
            }
        }
    }

    /**
     * The scroll listener and player handler are detached before super tears the view down. This
     * keeps either from reaching the old adapter and views.
     */
    @Override
    public void onDestroyView() {
        if (feedList != null) {
            feedList.removeOnScrollListener(scrollListener);
        }
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().removeHandler(messageHandler);
        super.onDestroyView();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed_home, container, false);
    }

    /**
     * These static helpers forward to the instance methods or fields of the given fragment. The
     * anonymous callbacks use them instead of calling the fragment directly.
     */
    public static void appendFeeds(FeedHomeFragment fragment, List<FeedListResult.Feed> feeds, boolean append) {
        fragment.appendFeedItems(feeds, append);
    }

    public static void applyFlags(FeedHomeFragment fragment, List<FeedFlagResult.Flag> flags) {
        fragment.showFlags(flags);
    }

    public static UIExpandFlagContainer.Flag selectFlagStatic(FeedHomeFragment fragment, List<FeedFlagResult.Flag> flags, String url) {
        return fragment.selectFlag(flags, url);
    }

    public static void requestFlagsStatic(FeedHomeFragment fragment) {
        fragment.loadFlags();
    }

    public static void loadListStatic(FeedHomeFragment fragment, boolean firstPage) {
        fragment.loadList(firstPage);
    }

    public static void bindHomeDataStatic(FeedHomeFragment fragment, List<FeedHomeResult.Heads> heads, List<FeedHomeResult.Recommend> recommends, List<FeedHomeResult.Banner> banners) {
        fragment.bindHomeData(heads, recommends, banners);
    }

    public static void onListScrolled(FeedHomeFragment fragment) {
        fragment.updateTopViewVisibility();
    }

    public static UISwipeRefreshLayout getRefreshLayout(FeedHomeFragment fragment) {
        return fragment.refreshLayout;
    }

    public static UIRecyclerView getFeedList(FeedHomeFragment fragment) {
        return fragment.feedList;
    }

    public static boolean canLoadMore(FeedHomeFragment fragment) {
        return fragment.hasMoreData();
    }

    public static FeedAdapter getAdapter(FeedHomeFragment fragment) {
        return fragment.adapter;
    }

    public static UIExpandFlagContainer.Flag getSelectedFlag(FeedHomeFragment fragment) {
        return fragment.selectedFlag;
    }

    /**
     * Assigns the selection directly, without selecting it in the adapter or reloading, and
     * returns the same flag.
     */
    public static UIExpandFlagContainer.Flag setSelectedFlag(FeedHomeFragment fragment, UIExpandFlagContainer.Flag flag) {
        fragment.selectedFlag = flag;
        return flag;
    }

    // Forwards string messages from the audio player to the adapter
    public static class MessageHandler extends Handler {
        public FeedAdapter adapter;

        public MessageHandler(FeedAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message message) {
            // A message reaches the adapter only when its obj is a String, and all other messages
            // are ignored.
            FeedAdapter adapter = this.adapter;
            if (adapter != null && message != null) {
                Object obj = message.obj;
                if (obj instanceof String) {
                    adapter.onPlayerMessage((String) obj);
                }
            }
        }
    }
}
