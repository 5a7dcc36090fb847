package cn.fenvatec.huanzhe.main;

import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.loadUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;
import cn.fenvatec.huanzhe.base.SP;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each deep link the route activity handles, logged in and not. */
@RunWith(RobolectricTestRunner.class)
public class BrowserRouteActivityTest {

    /**
     * Starts the stub backend once for the class, before any activity is built.
     */
    @BeforeClass
    public static void backend() {
        AppTestSupport.backend();
    }

    @Test
    public void launcherLinksAndTargetsWhenNotLoggedIn() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yl://huanzhe/welcome"));
        // Resolving through the package manager checks that the manifest's intent filter sends
        // this link to the route activity.
        assertEquals(BrowserRouteActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertStarts(WelcomeActivity.class, route("yl://huanzhe/welcome", null));
        assertStarts(WelcomeActivity.class, route("yl://huanzhe/push/default", null));
        // A push without a target falls back to the launcher too.
        assertStarts(WelcomeActivity.class, route("yl://huanzhe/push/im", null));
        // A link with pushData but no targetId, and options whose rc object has no fromUserId,
        // still count as untargeted and fall back to the launcher.
        assertStarts(WelcomeActivity.class, route("yl://huanzhe/push/sys?pushData=x", "{\"rc\":{}}"));
        // An unknown path starts nothing, so the helper returns null.
        assertNull(route("yl://huanzhe/unknown", null));
        // Not logged in, a targeted push opens nothing.
        assertNull(route("yl://huanzhe/push/im?targetId=d1", null));
        assertNull(route("yl://huanzhe/push/sys?targetId=s1", null));
    }

    @Test
    public void loggedInPushesOpenMainWithTheTarget() {
        // With a saved token the session counts as logged in, which turns the targeted pushes that
        // were dropped above into starts of MainActivity.
        SP.getInstance().saveLogin("token1");
        Intent im = route("yl://huanzhe/push/im?targetId=d1", null);
        assertStarts(MainActivity.class, im);
        assertEquals("IM", im.getStringExtra("PushType"));
        assertEquals("d1", im.getStringExtra("PushTargetId"));

        // The query value is percent-decoded on the way, so p%3D1 arrives in PushData as p=1.
        Intent sys = route("yl://huanzhe/push/sys?targetId=s1&pushData=p%3D1", null);
        assertEquals("SYS", sys.getStringExtra("PushType"));
        assertEquals("s1", sys.getStringExtra("PushTargetId"));
        assertEquals("p=1", sys.getStringExtra("PushData"));

        // Without targetId in the link, the "options" extra names it; MainActivity then opens the message page.
        sys = route("yl://huanzhe/push/sys", "{\"rc\":{\"fromUserId\":\"u1\"}}");
        assertStarts(MainActivity.class, sys);
        // The target comes from rc.fromUserId in the options JSON; the link has no pushData, so
        // the extra is absent rather than empty.
        assertEquals("u1", sys.getStringExtra("PushTargetId"));
        assertFalse(sys.hasExtra("PushData"));
        // setup runs MainActivity's creation with the routed intent, and the first activity it
        // starts hosts the message page for that target.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, sys).setup().get();
        Intent page = shadowOf(main).getNextStartedActivity();
        String url = loadUrl(page);
        assertEquals(HuanzheSimpleWebFragment.class.getName(), page.getStringExtra("FragmentClass"));
        assertTrue(url, url.contains("/customer/message?targetId=u1"));
    }

    /** Opens the link as the system does; the route activity always finishes. Returns what it started. */
    private static Intent route(String uri, String options) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (options != null) intent.putExtra("options", options);
        BrowserRouteActivity activity = Robolectric.buildActivity(BrowserRouteActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        // Null when the route activity started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> target, Intent started) {
        assertEquals(target.getName(), started.getComponent().getClassName());
        // The bitwise test checks only the new-task bit, whatever other flags are set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
