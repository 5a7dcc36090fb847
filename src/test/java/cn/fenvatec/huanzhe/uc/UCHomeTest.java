/*
 * Checks MainActivity's My tab through logged-out, logged-in, refresh and logout states against
 * the stub backend. openMyTab opens MainActivity with SelectTabTip "UC" and returns the tab
 * fragment; UCSettingTest reuses it. The test waits for the first bind, checks that the read item
 * asks for login, logs in with a token from the backend and checks the counters, the QR code URL
 * and the items that opened pages. pullDown drags the SwipeRefreshLayout with synthetic touches
 * and then calls its refresh listener through reflection.
 */
package cn.fenvatec.huanzhe.uc;

import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.loadUrl;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.main;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.YLHuanzheApplication;
import cn.fenvatec.huanzhe.main.MainActivity;
import cn.fenvatec.huanzhe.stub.BackendServer;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainActivity's My tab filled from the backend when logged in, login-gated items, cleared on logout. */
@RunWith(RobolectricTestRunner.class)
public class UCHomeTest {
    private static BackendServer backend;

    @BeforeClass
    public static void backend() {
        // Kept so the expected URLs can be built from the backend's base URL.
        backend = AppTestSupport.backend();
    }

    /** Opens MainActivity on the My tab, as SelectTabTip "UC" does. */
    static UCHomeFragment openMyTab() {
        // main builds MainActivity with the intent; tab returns the fragment at the My tab's
        // index.
        return tab(main(new Intent().putExtra("SelectTabTip", "UC")), MainActivity.TAB_UC);
    }

    @Test
    public void myTabFollowsLoginAndLogout() throws Exception {
        UCHomeFragment uc = openMyTab();
        TextView name = (TextView) uc.findView(R.id.avatar_name), read = (TextView) uc.findView(R.id.uc_kp_read);
        String anonymous = uc.getResString(R.string.uc_home_24);
        // The wait ends once the wx item's tag is anything but the empty string, taken as the sign
        // that the tab has bound its first data.
        assertTrue(AppTestSupport.waitFor(() -> !"".equals(uc.findView(R.id.uc_kp_wx_setup).getTag()), 10000));
        assertEquals(anonymous, name.getText().toString());
        uc.findView(R.id.uc_kp_read_action).performClick();
        // Logged out, the read item opens the login screen instead of the read page.
        assertEquals(LoginPwdActivity.class.getName(), shadowOf(uc.requireActivity()).getNextStartedActivity().getComponent().getClassName());

        // onLoginSuccess with the backend's token makes the tab bind the user's data.
        YLHuanzheApplication.onLoginSuccess(AppTestSupport.login());
        assertTrue(AppTestSupport.waitFor(() -> "王小明".equals(name.getText().toString()), 10000));
        assertEquals("25", read.getText().toString());
        assertEquals("2", ((TextView) uc.findView(R.id.uc_kp_follow)).getText().toString());
        assertEquals("4", ((TextView) uc.findView(R.id.uc_kp_comment)).getText().toString());
        assertEquals("3", ((TextView) uc.findView(R.id.uc_kp_share)).getText().toString());
        // The QR URL is built from the backend base URL and the user's cuid, and kept as the
        // item's tag.
        assertEquals(backend.baseUrl() + "/customer/qrcode.html?cuid=10001", uc.findView(R.id.uc_kp_wx_setup).getTag());
        uc.findView(R.id.uc_kp_read_action).performClick();
        Intent page = shadowOf(uc.requireActivity()).getNextStartedActivity();
        assertTrue(loadUrl(page).startsWith(backend.baseUrl() + "/customer/read.html"));
        uc.findView(R.id.uc_kp_wx_setup).performClick();
        AppTestSupport.settle(50);
        // Tapping the item shows the QR dialog, which receives the same URL as its QRCodeUrl
        // argument.
        assertEquals(backend.baseUrl() + "/customer/qrcode.html?cuid=10001",
                uc.getChildFragmentManager().findFragmentByTag("UCWxQrDialog").requireArguments().getString("QRCodeUrl"));

        // Pull to refresh asks for the message tip: the seeded user has unread messages. It also
        // binds the user data again (the name is cleared first, so its reply is seen to arrive
        // before the logout below).
        name.setText("");
        pullDown(uc.refreshLayout);
        assertTrue(AppTestSupport.waitFor(() -> uc.findView(R.id.uc_msg_count).getVisibility() == View.VISIBLE, 10000));
        assertTrue(AppTestSupport.waitFor(() -> !uc.refreshLayout.isRefreshing(), 10000));
        assertTrue(AppTestSupport.waitFor(() -> "王小明".equals(name.getText().toString()), 10000));

        YLHuanzheApplication.logoutQuietly();
        // logoutQuietly ends the session; settle lets the tab reset to the anonymous name and zero
        // counts.
        AppTestSupport.settle(100);
        assertEquals(anonymous, name.getText().toString());
        assertEquals("0", read.getText().toString());
        pullDown(uc.refreshLayout);
        // A refresh while logged out leaves the message count hidden.
        assertEquals(View.GONE, uc.findView(R.id.uc_msg_count).getVisibility());
    }

    /** The drag starts the spinner; the listener runs at the end of its view animation, which needs drawing. */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // Every event gets the same time stamp; only the actions and the vertical positions
        // matter.
        long t = SystemClock.uptimeMillis();
        // Each row is an action and a y position: press at 50, drag to 300 and 900, release at
        // 900, enough for the layout to start refreshing, which the next line asserts.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}};
        for (int[] m : moves) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
        assertTrue(layout.isRefreshing());
        // mListener is the private field holding the listener set on the layout; calling it runs
        // the refresh the finished animation would have run.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
