package cn.fenvatec.huanzhe.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.base.HuanzheBaseActivity;
import cn.fenvatec.huanzhe.base.HuanzheLiveWebFragment;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;
import cn.fenvatec.huanzhe.base.SP;
import cn.fenvatec.huanzhe.doctor.DoctorHomeFragment;
import cn.fenvatec.huanzhe.doctor.ShopHomeFragment;
import cn.fenvatec.huanzhe.feed.FeedHomeFragment;
import cn.fenvatec.huanzhe.feed.FirstHomeFragment;
import cn.fenvatec.huanzhe.uc.UCHomeFragment;

import com.dalritec.core.base.BaseActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import unnamed.LoginConstants;

/**
 * The app's main screen: one tab for each home fragment, the tab bar at the bottom. Callers steer
 * it with extras, read on creation and on every new intent: SelectTabTip ("Doctor", "UC") selects
 * that tab; PushType "IM" or "SYS" with PushTargetId (and PushData) opens the pushed conversation
 * or message page over it.
 */
public class MainActivity extends HuanzheBaseActivity {

    public static final int TAB_HOME = 0;
    public static final int TAB_FEED = 1;
    public static final int TAB_DOCTOR = 2;
    public static final int TAB_SHOP = 3;
    public static final int TAB_UC = 4;

    private static final int[] TAB_TITLES = {
            R.string.main_tab_home,
            R.string.main_tab_feed,
            R.string.main_tab_doctor,
            R.string.main_tab_shop,
            R.string.main_tab_uc
    };

    public ViewPager2 pager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarType(BaseActivity.ToolbarType.HIDE);
        setContentView(R.layout.activity_main);

        pager = findViewById(R.id.main_pager);
        // Pages hold web views and lists that scroll sideways, so only the tab bar switches pages.
        pager.setUserInputEnabled(false);
        // Every tab stays alive, so each one keeps receiving the app's events (login, logout...).
        pager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        pager.setAdapter(new TabAdapter(this));

        TabLayout tabs = findViewById(R.id.main_tabs);
        new TabLayoutMediator(tabs, pager, (tab, position) -> tab.setText(TAB_TITLES[position])).attach();

        // A recreated activity has already acted on its intent.
        if (savedInstanceState == null) {
            handleIntentExtras(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntentExtras(intent);
    }

    public final void handleIntentExtras(Intent intent) {
        if (intent == null) return;

        String tip = intent.getStringExtra("SelectTabTip");
        if ("Doctor".equals(tip)) {
            pager.setCurrentItem(TAB_DOCTOR, false);
        } else if ("UC".equals(tip)) {
            pager.setCurrentItem(TAB_UC, false);
        }

        String pushType = intent.getStringExtra("PushType");
        String targetId = intent.getStringExtra("PushTargetId");
        if (TextUtils.isEmpty(targetId)) return;
        if ("IM".equals(pushType)) {
            openConversation(targetId);
        } else if ("SYS".equals(pushType)) {
            HuanzheSimpleWebFragment.startWebPage(this, buildMessageUrl(targetId, intent.getStringExtra("PushData")));
        }
    }

    /**
     * The conversation is a live web page (it can start a stream through its joinroom handler),
     * carrying the customer salt like every page opened with startWebPage.
     */
    public final void openConversation(String targetId) {
        Bundle args = new Bundle();
        args.putString("BaseWebFragment.LoadUrl", buildConversationUrl(targetId) + "&customersalt=" + SP.getInstance().getCustomerSalt());
        args.putBoolean("CheckLogin", false);
        startFragment(HuanzheLiveWebFragment.class, args);
    }

    /**
     * The IM page's path holds "fwim", which HuanzheSimpleWebFragment keeps from reloading.
     */
    public static String buildConversationUrl(String targetId) {
        return LoginConstants.getBaseUrl() + "/customer/fwim?targetId=" + Uri.encode(targetId);
    }

    /**
     * The message page for a system push; pushData is passed on only when present.
     */
    public static String buildMessageUrl(String targetId, String pushData) {
        String url = LoginConstants.MESSAGE_URL + "?targetId=" + Uri.encode(targetId);
        if (!TextUtils.isEmpty(pushData)) {
            url += "&pushData=" + Uri.encode(pushData);
        }
        return url;
    }

    public static class TabAdapter extends FragmentStateAdapter {

        public TabAdapter(@NonNull FragmentActivity activity) {
            super(activity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case TAB_FEED:
                    return new FeedHomeFragment();
                case TAB_DOCTOR:
                    return new DoctorHomeFragment();
                case TAB_SHOP:
                    return new ShopHomeFragment();
                case TAB_UC:
                    return new UCHomeFragment();
                default:
                    return new FirstHomeFragment();
            }
        }

        @Override
        public int getItemCount() {
            return TAB_TITLES.length;
        }
    }
}
