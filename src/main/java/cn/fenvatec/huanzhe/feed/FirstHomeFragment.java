/*
 * Hosts the home screen's three tabs (推荐, 科普, 小视频) in a ViewPager2 tied to a TabLayout, and keeps
 * the tab labels, indicator, mask, background and status/title bar colours in step with the
 * selected tab. Tab selection goes through onTabSelected, which records currentTabTitle, restyles
 * the views and broadcasts "UpdateOpen". onReceiveEvent reacts to "VideoStop", "UpdateColors" and
 * "UpdateOpen", using statusBarOpen and currentTabTitle as the shared state that decides whether
 * incoming colours apply. The navigation icon fetches navigation data asynchronously and shows it
 * in a full-screen PopupWindow. The view fields are bound in onViewCreated, so the colour and tab
 * methods need that to have run with an attached activity.
 */
package cn.fenvatec.huanzhe.feed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.api.AppCBSApi;
import cn.fenvatec.huanzhe.base.HuanzheBaseFragment;
import cn.fenvatec.huanzhe.result.NavigationResult;
import cn.fenvatec.huanzhe.result.NavigationSectionEntity;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiCall;
import unnamed.ResponseCallback;
import unnamed.TabIndicatorDrawable;

public class FirstHomeFragment extends HuanzheBaseFragment {

    /**
     * View references are null until onViewCreated binds them; every styling method below
     * dereferences them without checks.
     */
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public LinearLayout topTitleLayout;
    public ImageView navigationIcon;
    /**
     * Holds this fragment once the view exists; showNavigationDialog hands it to
     * NavigationAdapter.setFragment.
     */
    public FirstHomeFragment self;
    public ImageView maskView;
    public RelativeLayout mainBackground;
    public ArrayList<String> tabTitles = new ArrayList<>();
    public ArrayList<Fragment> tabFragments = new ArrayList<>();
    /**
     * Created with the fragment instance, so pauses from onReceiveEvent reach the same object
     * across view recreations.
     */
    public VideoFragment videoFragment = new VideoFragment();
    /**
     * While false, "UpdateColors" events are ignored; only "UpdateOpen" changes it.
     */
    public boolean statusBarOpen = true;
    /**
     * Label of the last tab chosen through the selection listener; stays empty until the first
     * selection, which makes the "UpdateOpen" branches skip their tab-specific colours.
     */
    public String currentTabTitle = "";
    /**
     * Rebuilt from scratch by every openNavigation call and passed directly to the popup's
     * adapter.
     */
    public List<NavigationSectionEntity> navigationSections = new ArrayList<>();

    @Override
    public void onReceiveEvent(String action, Bundle body) {
        super.onReceiveEvent(action, body);
        if ("VideoStop".equals(action)) {
            videoFragment.pauseVideo();
        } else if ("UpdateColors".equals(action)) {
            // The "color" value goes to Color.parseColor, which throws IllegalArgumentException
            // for strings it cannot parse, so senders must pass a form such as "#83e9da".
            String color = body.getString("color");
            // Recolouring is skipped while closed, so a tab that has set a transparent or black
            // bar keeps it.
            if (statusBarOpen) {
                mainBackground.setBackgroundColor(Color.parseColor(color));
                applyStatusBarColor(color);
            }
        } else if ("UpdateOpen".equals(action)) {
            videoFragment.pauseVideo();
            boolean isOpen = body.getBoolean("open");
            statusBarOpen = isOpen;
            // Closing resets the status bar and title bar to opaque white before any tab-specific
            // handling.
            if (!isOpen) {
                applyStatusBarColor("#ffffffff");
            }
            // Reopening restores the look that onTabSelected gives the current tab: black for 小视频,
            // transparent for 科普; for 推荐 or no title only the flag changes.
            if (isOpen && !TextUtils.isEmpty(this.currentTabTitle) && this.currentTabTitle.equals("小视频")) {
                getActivity().getWindow().setStatusBarColor(Color.BLACK);
                topTitleLayout.setBackgroundColor(Color.parseColor("#000000"));
            } else {
                if (isOpen && !TextUtils.isEmpty(this.currentTabTitle) && this.currentTabTitle.equals("科普")) {
                    Window window = getActivity().getWindow();
                    // Clearing the translucent flag and drawing system bar backgrounds is what
                    // lets setStatusBarColor take effect; the same sequence appears in
                    // onTabSelected and setStatusBarTransparent.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    topTitleLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        self = this;

        tabLayout = view.findViewById(R.id.tabLayout_home);
        viewPager = view.findViewById(R.id.viewPager_home);
        topTitleLayout = view.findViewById(R.id.ll_top_title);
        navigationIcon = view.findViewById(R.id.iv_navigation);
        maskView = view.findViewById(R.id.iv_zhezhao);
        mainBackground = view.findViewById(R.id.rl_main_bg);

        // 初始化Tab标题和Fragment列表
        tabTitles.clear();
        // The list fields outlive the view, so both are cleared before refilling; otherwise a
        // second onViewCreated on the same instance would append another three titles and
        // fragments.
        tabFragments.clear();
        tabTitles.add("推荐");
        tabTitles.add("科普");
        tabTitles.add("小视频");

        // 创建Fragment实例
        tabFragments.add(new FindFragment());
        // Index order must match tabTitles, since onTabSelected identifies tabs by their label
        // text.
        tabFragments.add(new ScienceHomeFragment());
        // The shared field instance is added rather than a new one, so onReceiveEvent can pause the
        // same fragment the pager shows.
        tabFragments.add(videoFragment);

        // 添加Tab
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        // TabLayoutMediator.attach below rebuilds the tabs from the adapter and takes their text
        // from onConfigureTab.
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));

        // 设置ViewPager适配器
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return tabFragments.get(position);
            }

            @Override
            public int getItemCount() {
                return tabFragments.size();
            }
        });

        // 将TabLayout与ViewPager2关联
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Titles come from tabTitles by position; if tabTitles were shorter than
                // tabFragments this would throw IndexOutOfBoundsException.
                tab.setText(tabTitles.get(position));
            }
        }).attach();

        // 设置TabLayout的Indicator
        TabIndicatorDrawable indicatorDrawable = new TabIndicatorDrawable(36, Color.parseColor("#00C8C8"));
        tabLayout.setSelectedTabIndicator(indicatorDrawable);

        // 添加自定义视图到第一个Tab
        setTabCustomView(0);

        // The selection listener is registered after this setup and is not called for the tab
        // already selected, so the first tab's bold label and teal status colour are applied here
        // by hand to match what onTabSelected gives 推荐.
        applyStatusBarColor("#83e9da");

        // 设置Tab监听器
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Drops the old custom view before onTabSelected installs a new styled one.
                tab.setCustomView(null); // 清除自定义视图
                FirstHomeFragment.this.onTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The deselected tab falls back to the default label until onTabSelected restyles
                // it, which only happens on the 小视频 path.
                tab.setCustomView(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // A tap both requests the navigation data and logs the "zy_028" tracking event; the popup
        // opens later, only if the request succeeds with data.
        this.navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstHomeFragment.this.openNavigation();
                trackEvent("zy_028");
            }
        });
    }


    /**
     * Sends the "getNavigation" request with no parameters; onRequest, onWaiting, onNoNetwork and
     * onFailure do nothing, so failures show no popup.
     */
    public final void openNavigation() {
        navigationSections.clear();
        request(AppCBSApi.class, "getNavigation", new HashMap<>(), new ResponseCallback<NavigationResult>() {
            @Override
            public void onRequest(ApiCall<NavigationResult> call) {

            }

            @Override
            public void onWaiting(ApiCall<NavigationResult> call) {

            }

            @Override
            public void onNoNetwork(ApiCall<NavigationResult> call) {

            }

            @Override
            public void onResponse(ApiCall<NavigationResult> call, NavigationResult response) {
                if (response != null && response.isSuccess()) {
                    // Each data entry adds a header section when its label is non-empty, then one
                    // section holding its item list. For example, entries (label "A", list L1) and
                    // (empty label, list L2) give header A, L1, L2: three sections.
                    for (NavigationResult.DataBean dataBean : response.getData()) {
                        if (!TextUtils.isEmpty(dataBean.getLabel())) {
                            navigationSections.add(new NavigationSectionEntity(true, dataBean.getLabel()));
                        }
                        navigationSections.add(new NavigationSectionEntity(dataBean.getList()));
                    }
                    // An empty or unsuccessful response leaves the popup unopened.
                    if (navigationSections.size() > 0) {
                        showNavigationDialog(navigationSections);
                    }
                }

            }

            @Override
            public void onFailure(ApiCall<NavigationResult> call, Throwable throwable) {

            }
        });
    }

    /**
     * Handles a newly selected tab: records its label, logs a tracking id, resets every tab's
     * custom view, then applies either the 小视频 dark styling or the light styling with an
     * "UpdateOpen" broadcast.
     */
    public final void onTabSelected(TabLayout.Tab tab) {

        // The label text is the key for every branch here and in onReceiveEvent, so renaming a
        // title in tabTitles needs the same change in these string comparisons.
        String tabText = tab.getText().toString();

        this.currentTabTitle = tabText;

        // Labels outside the three cases log nothing but still get the styling below.
        switch (tabText) {
            case "推荐":
                trackEvent("zy_001");
                break;
            case "小视频":
                trackEvent("zy_023");
                break;
            case "科普":
                trackEvent("zy_020");
                break;
        }

        // Clears all tabs first so only the custom views set further down remain.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab curTab = tabLayout.getTabAt(i);
            curTab.setCustomView(null);
        }

        // The main background shows only on 推荐; 科普 and 小视频 hide it.
        if (tabText.equals("推荐")) {
            this.mainBackground.setVisibility(View.VISIBLE);
        } else {
            this.mainBackground.setVisibility(View.GONE);
        }

        if (tabText.equals("小视频")) {
            // 给小视频tab添加加粗自定义视图
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.tab_layout_text, null);
            // 小视频 gets a bold white label, a white indicator, the mask image and a black status
            // bar and title bar.
            TextView tab_text = customView.findViewById(R.id.tab_text);
            tab_text.setTextAppearance(R.style.TabLayoutBoldTextSizeWhite);
            tab_text.setText(tab.getText());
            tab.setCustomView(customView);

            TabIndicatorDrawable indicatorDrawable = new TabIndicatorDrawable(36, Color.parseColor("#ffffff"));
            tabLayout.setSelectedTabIndicator(indicatorDrawable);

            this.navigationIcon.setImageResource(R.drawable.home_point_icon);
            this.maskView.setVisibility(View.VISIBLE);

            // On the dark tab every other tab also gets an explicit normal-style label, replacing
            // the default label that was just restored.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab curTab = tabLayout.getTabAt(i);
                String curText = curTab.getText().toString();
                if (!curText.equals(tabText)) {
                    customView = LayoutInflater.from(getContext()).inflate(R.layout.tab_layout_text, null);
                    tab_text = customView.findViewById(R.id.tab_text);
                    tab_text.setTextAppearance(R.style.TabLayoutNormalTextStyle1);
                    tab_text.setText(curTab.getText());
                    curTab.setCustomView(customView);
                }
            }
            Window window = getActivity().getWindow();
            window.setStatusBarColor(Color.BLACK);
            topTitleLayout.setBackgroundColor(Color.parseColor("#000000"));
        } else {
            // 给其他tab添加加粗自定义视图
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.tab_layout_text, null);
            TextView tab_text = customView.findViewById(R.id.tab_text);
            tab_text.setTextAppearance(R.style.TabLayoutBoldTextSize);
            tab_text.setText(tab.getText());
            tab.setCustomView(customView);

            TabIndicatorDrawable indicatorDrawable = new TabIndicatorDrawable(36, Color.parseColor("#00C8C8"));
            tabLayout.setSelectedTabIndicator(indicatorDrawable);

            // Light tabs use the other navigation icon and hide the mask.
            this.navigationIcon.setImageResource(R.drawable.home_point_icon_true);
            this.maskView.setVisibility(View.GONE);
            // 推荐 restores the teal bar colour and broadcasts open=true; any other light tab (科普)
            // makes the bar transparent and broadcasts open=false.
            if (tabText.equals("推荐")) {
                applyStatusBarColor("#83e9da");
                Bundle bundle = new Bundle();
                bundle.putBoolean("open", true);
                sendEvent("UpdateOpen", bundle);
            } else {
                Window window = getActivity().getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                topTitleLayout.setBackgroundColor(Color.TRANSPARENT);
                Bundle bundle = new Bundle();
                bundle.putBoolean("open", false);
                sendEvent("UpdateOpen", bundle);
            }
        }
    }


    /**
     * On API 21 and above, clears the translucent flag and sets a transparent drawn status bar; on
     * API 19 and 20, only the translucent flag is set; below that, nothing changes.
     */
    public void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the view exists, so the window is already transparent when onViewCreated
        // later paints "#83e9da".
        setStatusBarTransparent();
        return inflater.inflate(R.layout.fragment_first_home, container, false);
    }

    /**
     * Replaces the tab label at position with a bold custom view; getTabAt returns null for an
     * out-of-range position, which would throw here.
     */
    public final void setTabCustomView(int position) {
        // 添加加粗自定义视图
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.tab_layout_text, null);
        TextView tab_text = customView.findViewById(R.id.tab_text);
        tab_text.setTextAppearance(R.style.TabLayoutBoldTextSize);
        tab_text.setText(tabLayout.getTabAt(position).getText());
        tabLayout.getTabAt(position).setCustomView(customView);
    }

    /**
     * 统一方法：修改状态栏和顶部标题栏的颜色
     *
     * @param color 输入的颜色值，例如 "#ffffff"
     */
    public final void applyStatusBarColor(String color) {
        // Needs an attached activity and a bound topTitleLayout, so it is only usable from
        // onViewCreated onward; the same colour goes to both bars.
        Window window = getActivity().getWindow();
        window.setStatusBarColor(Color.parseColor(color));
        topTitleLayout.setBackgroundColor(Color.parseColor(color));
    }

    public final void showNavigationDialog(List<NavigationSectionEntity> navigationInfoEntityList) {
        // lp is the window's own attributes object; it is edited in place and applied with
        // setAttributes after the popup shows and again on dismiss.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        Window window = getActivity().getWindow();
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.home_navigation_dialog, null);
        lp.dimAmount = 0.5f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A full-screen popup; it closes through the close button or a navigation callback from
        // the adapter, since outside touches are disabled below.
        PopupWindow popupWindow = new PopupWindow(rootView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);


        View iv_close = rootView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView_pop);
        // The adapter gets the section list plus a header layout and an item layout, matching the
        // header and list entities built in openNavigation.
        NavigationAdapter navigationAdapter = new NavigationAdapter(navigationInfoEntityList, R.layout.navigation_head_layout, R.layout.navigation_item_layout);
        recyclerView.setAdapter(navigationAdapter);
        navigationAdapter.setFragment(self);
        navigationAdapter.setOnClickListener(new NavigationAdapter.NavigationClickListener() {

            @Override
            public void onNavigated() {
                // 处理导航事件
                popupWindow.dismiss();
            }
        });

        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.home_navigation_dialog_empty, null);
        // A footer view is appended after the last section.
        navigationAdapter.setFooterView(footerView);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0D000000")));
        popupWindow.setOutsideTouchable(false);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity whichever path dismissed the popup.
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        });
        popupWindow.showAsDropDown(rootView);

        // Dims the activity window only after the popup is showing; the dismiss listener above
        // undoes it.
        lp.alpha = 0.5f;
        window.setAttributes(lp);
    }
}
