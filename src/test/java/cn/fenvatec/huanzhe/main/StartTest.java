/*
 * Covers the app's start path and MainActivity's tab selection. The first test builds
 * WelcomeActivity twice in the same test: the first launch goes to the guide, the second to
 * MainActivity, so the first launch leaves a record that the guide was shown. The other tests
 * build MainActivity with extras, SelectTabTip for the starting tab (both at creation and through
 * onNewIntent) and PushType with PushTargetId for an IM push, and inspect the pager or the intent
 * it starts. The main, tab and loadUrl helpers come from HuanzheSimpleWebFragmentTest.
 */
package cn.fenvatec.huanzhe.main;

import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.loadUrl;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.main;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.YLHuanzheApplication;
import cn.fenvatec.huanzhe.base.HuanzheLiveWebFragment;
import cn.fenvatec.huanzhe.doctor.DoctorHomeFragment;
import cn.fenvatec.huanzhe.uc.UCHomeFragment;

import com.dalritec.core.base.FragmentContainerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher, MainActivity's tabs and the extras its callers set. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() {
        // Starts the stub backend once, before any activity of the class is built.
        AppTestSupport.backend();
    }

    @Test
    public void launcherOpensGuideFirstThenMain() {
        // Robolectric creates the application named in the manifest, so this checks that it is
        // YLHuanzheApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof YLHuanzheApplication);
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(GuideActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
        // The second launch reads what the first one stored and skips the guide.
        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainHasFiveTabsAndSelectTabTipSelects() {
        MainActivity main = main(new Intent().putExtra("SelectTabTip", "Doctor"));
        assertEquals(5, main.pager.getAdapter().getItemCount());
        // The tip string "Doctor" selects the page at index TAB_DOCTOR, and the fragment there is
        // the doctor home.
        assertEquals(MainActivity.TAB_DOCTOR, main.pager.getCurrentItem());
        assertTrue(tab(main, MainActivity.TAB_DOCTOR) instanceof DoctorHomeFragment);

        Intent uc = new Intent(main, MainActivity.class).putExtra("SelectTabTip", "UC");
        // onNewIntent on the running activity reads SelectTabTip again; settle lets the pager
        // switch before the check.
        main.onNewIntent(uc);
        AppTestSupport.settle(300);
        assertEquals(MainActivity.TAB_UC, main.pager.getCurrentItem());
        assertTrue(tab(main, MainActivity.TAB_UC) instanceof UCHomeFragment);
    }

    @Test
    public void pushedImTargetOpensConversationPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("PushType", "IM").putExtra("PushTargetId", "doctor42");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(FragmentContainerActivity.class.getName(), page.getComponent().getClassName());
        // An IM push opens the container activity hosting the live web fragment, not the simple
        // one.
        assertEquals(HuanzheLiveWebFragment.class.getName(), page.getStringExtra("FragmentClass"));
        String url = loadUrl(page);
        assertTrue(url, url.contains("targetId=doctor42"));
    }
}
