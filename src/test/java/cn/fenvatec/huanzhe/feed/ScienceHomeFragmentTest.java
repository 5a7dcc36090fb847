package cn.fenvatec.huanzhe.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.base.HuanzheNaviBarWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 科普 tab's sections from getScienceDataStatic and their clicks. */
@RunWith(RobolectricTestRunner.class)
public class ScienceHomeFragmentTest {

    @Test
    public void sectionsShowAndCellsOpenTheirPages() {
        FirstHomeFragment home = HomeTabs.home(HomeTabs.launch());
        home.tabLayout.getTabAt(1).select();
        AppTestSupport.settle(300);
        View page = home.tabFragments.get(1).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view_science);
        // two sections of header and grid, then the footer
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5, 5000));
        assertTrue(AppTestSupport.waitFor(() -> HomeTabs.findText(list, "儿童健康") != null, 5000));
        assertTrue(HomeTabs.findText(list, "热门科普") != null);

        HomeTabs.click(list, "宝宝发烧护理");
        assertTrue(HomeTabs.openedPage(HuanzheNaviBarWebFragment.class).endsWith("/science/4.html"));

        // Loaded again, as when its view is rebuilt on return, the sections are not repeated.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        ((ScienceHomeFragment) home.tabFragments.get(1)).loadData();
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != shown, 5000));
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
