/*
 * Tests the first page of the home tab: its content blocks, feed paging on scroll, the tiles and
 * the search and phone buttons, the city picker with its rank cards, and the department tabs. Each
 * test first calls open(). open() launches MainActivity through HomeTabs and stores the activity
 * and the page view in fields that count() and the assertions then read. Clicks go through
 * HomeTabs, which waits for the text to appear and then settles after the tap. Each opened page is
 * read back as the next started intent.
 */
package cn.fenvatec.huanzhe.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.base.HuanzheNaviBarWebFragment;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;
import cn.fenvatec.huanzhe.main.MainActivity;
import cn.fenvatec.huanzhe.uc.LoginPwdActivity;
import cn.fenvatec.huanzhe.uc.UCHelpContentFragment;

import com.dalritec.core.ui.UIBannerLayout2;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.UrlConfig;

/** The recommend tab's blocks, its feed paging, the city picker and the department tabs. */
@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

    /**
     * Set by open(); tests read the window and the fragment manager from it.
     */
    private MainActivity main;
    /**
     * The first home tab's root view, set by open(). count() looks lists up in it, so open() must
     * run before count().
     */
    private View page;

    private View open() {
        ActivityController<MainActivity> controller = HomeTabs.launch();
        main = controller.get();
        FirstHomeFragment home = HomeTabs.home(controller);
        // Index 0 of tabFragments is the recommend page whose blocks these tests inspect.
        page = home.tabFragments.get(0).getView();
        return page;
    }

    private int count(int recyclerId) {
        RecyclerView list = page.findViewById(recyclerId);
        // Returns -1 when no adapter is set yet, which never equals an expected size, so waitFor
        // keeps polling until the adapter arrives.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void blocksShowAndFeedPagesAtTheBottom() throws IOException {
        View page = open();
        assertTrue(AppTestSupport.waitFor(() -> count(R.id.recyclerView_five) == 4, 5000));
        assertEquals(4, count(R.id.recyclerView_new_two));
        assertEquals(3, count(R.id.recyclerView_three));
        assertEquals(3, count(R.id.recyclerView_top_tips)); // the third has no text colour
        assertEquals(3, ((LinearLayout) page.findViewById(R.id.ll_four_view)).getChildCount());

        HomeTabs.click(page, "冠心病的早期信号");
        // openedPage checks that the page hosts HuanzheNaviBarWebFragment and consumes the started
        // intent.
        assertTrue(HomeTabs.openedPage(HuanzheNaviBarWebFragment.class).endsWith("/article/r1.html"));

        // A banner page without a colour keeps the colours.
        UIBannerLayout2<?> banner = (UIBannerLayout2<?>) ((ViewGroup) page.findViewById(R.id.banner_container)).getChildAt(0);
        ((ViewPager2) banner.getChildAt(0)).setCurrentItem(2, false);
        AppTestSupport.settle(100);
        // The status bar keeps the default "#83e9da" after the pager lands on the banner page at
        // index 2.
        assertEquals(Color.parseColor("#83e9da"), main.getWindow().getStatusBarColor());

        // Scrolling to the bottom loads the next page while fewer than the total (9) are shown;
        // a page that failed (nothing listens at the base URL) is asked for again.
        NestedScrollView scroll = page.findViewById(R.id.scroll_view);
        String base = System.getProperty("huanzhe.base.url");
        // Binding port 0 gets a free port, and try-with-resources closes the socket right away, so
        // the base URL points at a port where requests fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("huanzhe.base.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        AppTestSupport.settle(1000);
        // Restores the base URL, so the retried request reaches the backend again.
        System.setProperty("huanzhe.base.url", base);
        // Scrolls back to the top, so the next scroll to the bottom is a fresh trigger for
        // loading.
        scroll.scrollTo(0, 0);
        // The retried page takes the list from 4 to 8, and the next scroll brings it to 9. That is
        // the total, so loading stops there.
        for (int expected : new int[]{8, 9}) {
            AppTestSupport.settle(200);
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            assertTrue(AppTestSupport.waitFor(() -> count(R.id.recyclerView_five) == expected, 5000));
        }
        HomeTabs.click(page, "痘痘该不该挤");
        // An item from the later page is clickable and opens its own article.
        assertTrue(HomeTabs.openedPage(HuanzheNaviBarWebFragment.class).endsWith("/article/r6.html"));
    }

    @Test
    public void tilesSearchAndPhoneOpenTheirTargets() {
        View page = open();
        HomeTabs.click(page, "预约挂号");
        assertTrue(HomeTabs.openedPage(HuanzheSimpleWebFragment.class).contains("/register/index.html?customersalt="));
        HomeTabs.click(page, "专家问诊");
        // Here 专家问诊 starts LoginPwdActivity directly rather than a page, with the target page
        // passed in its "url" extra.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginPwdActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getStringExtra("url").endsWith("/ask/expert.html"));

        page.findViewById(R.id.ll_search).performClick();
        assertTrue(HomeTabs.openedPage(HuanzheSimpleWebFragment.class).startsWith(UrlConfig.SEARCH_URL + "?customersalt="));
        page.findViewById(R.id.iv_btn_phone).performClick();
        AppTestSupport.settle(100);
        // The phone icon adds UCHelpContentFragment to the activity's fragment manager; settle
        // lets that transaction run first.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UCHelpContentFragment));
    }

    @Test
    public void cityChoiceRebuildsRankCards() {
        View page = open();
        TextView city = page.findViewById(R.id.btn_city);
        // Waits for the city returned by the backend, "上海", before opening the picker.
        assertTrue(AppTestSupport.waitFor(() -> "上海".contentEquals(city.getText()), 5000));
        city.performClick();
        PopupWindow popup = HomeTabs.shownPopup();
        HomeTabs.click(popup.getContentView(), "广东省");
        // Picks a province and then a city; the city pick closes the popup and sets the button's
        // text.
        HomeTabs.click(popup.getContentView(), "深圳");

        assertFalse(popup.isShowing());
        assertEquals("深圳", city.getText().toString());
        LinearLayout cards = page.findViewById(R.id.ll_four_view);
        assertEquals(3, cards.getChildCount());
        HomeTabs.click(cards, "深圳");
        // The cards are rebuilt for 深圳; both the hospital rank link and the doctor rank link carry
        // the same 440300.
        assertTrue(HomeTabs.openedPage(HuanzheSimpleWebFragment.class).contains("/rank/hospital_440300.html?customersalt="));
        HomeTabs.click(cards, "好医生榜");
        assertTrue(HomeTabs.openedPage(HuanzheSimpleWebFragment.class).contains("/rank/doctor_440300.html?"));
    }

    @Test
    public void departmentTabsFilterDoctorsAndMoreOpensDepartments() {
        View page = open();
        assertTrue(AppTestSupport.waitFor(() -> count(R.id.recyclerView_tab) == 10, 5000));
        // The doctor count under the default tab, used as the baseline for the filter.
        int all = count(R.id.recyclerView_six);
        RecyclerView tabs = page.findViewById(R.id.recyclerView_tab);
        HomeTabs.click(tabs, "外科");
        // Choosing 外科 reloads the doctor list with fewer entries than before.
        assertTrue(AppTestSupport.waitFor(() -> count(R.id.recyclerView_six) < all, 5000));

        HomeTabs.click(tabs, "更多");
        View more = HomeTabs.shownPopup().getContentView();
        // The "更多" popup lists all 10 departments, matching the 10 tabs counted above.
        assertEquals(10, ((RecyclerView) more.findViewById(R.id.recyclerView_more)).getAdapter().getItemCount());
        HomeTabs.click(more, "骨科");
        assertTrue(HomeTabs.openedPage(HuanzheSimpleWebFragment.class).contains("/doctorrecommendlist_0_201_0.html?customersalt="));
    }
}
