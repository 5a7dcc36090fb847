/*
 * Robolectric tests of the face check that a web page starts with the bridge call
 * gofacerecognition. The chain runs from the page to FaceProtoActivity (the agreement screen),
 * then FaceLivenessExpActivity, which takes frames from FaceCamera, then CollectVerifyActivity,
 * which reports the result back to the page as a toast and to the backend. The check helper walks
 * that chain by building each next activity from the intent the previous one started, feeding
 * frames of chosen brightness in between. The tests also cover a start refused before the SDK is
 * ready and the liveness timeout with its recollect.
 */
package cn.fenvatec.huanzhe.bdface;

import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;

import com.baidu.idl.face.platform.ui.FaceCamera;
import com.dalritec.core.base.FragmentContainerActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The page's gofacerecognition, the agreement screen, liveness, the check and its result. */
@RunWith(RobolectricTestRunner.class)
public class FaceCheckTest {

    @Test
    public void licenceRefusedKeepsStartOnAgreementScreen() {
        // The agreement screen is opened directly, with no page behind it and no user name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceProtoActivity.class);
        FaceProtoActivity proto = Robolectric.buildActivity(FaceProtoActivity.class, intent).setup().get();
        // The agreement link opens FaceHomeAgreementActivity as its own screen.
        proto.findViewById(R.id.face_agreement).performClick();
        assertEquals(FaceHomeAgreementActivity.class.getName(), next(proto).getComponent().getClassName());
        proto.agreementCheckBox.setChecked(true);
        // With the licence accepted but the SDK not initialized, start only shows a waiting toast
        // and starts no activity.
        proto.startButton.performClick();
        assertFalse(proto.sdkInitialized);
        assertNull(shadowOf(proto).getNextStartedActivity());
        assertEquals("初始化中，请稍候...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faceResultReachesPageAndBackend() {
        // backend() is also used below for its base url and the face results it has received.
        AppTestSupport.backend();
        AppTestSupport.login();
        Bundle args = new Bundle();
        args.putString("BaseWebFragment.LoadUrl", AppTestSupport.backend().baseUrl() + "/face.html");
        FragmentContainerActivity host = AppTestSupport.openPage(HuanzheSimpleWebFragment.class, args).get();
        HuanzheSimpleWebFragment page = (HuanzheSimpleWebFragment) host.getPageFragment();

        // The ID number sent with the check; the last check sends an empty one so the service
        // refuses it.
        String id = "110101199001011234";
        check(host, page, "F-fail", id, 0x20, 0x60, 0x40);          // best frame scores 38 < 80
        assertEquals("人证认证失败", ShadowToast.getTextOfLatestToast());
        CollectVerifyActivity pass = check(host, page, "F-pass", id, 0x30, 0xF0, 0x80); // best 94
        assertEquals("人证认证成功", ShadowToast.getTextOfLatestToast());
        // A passed check closes both the agreement screen and the verify screen.
        assertTrue(FaceProtoActivity.currentActivity.isFinishing());
        assertTrue(pass.isFinishing());
        assertNull("no error dialog after a pass", pass.errorDialog);
        // The backend is told about the pass asynchronously, so the test waits up to 5 s for the
        // order F-pass to show up as verified.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.backend().faceVerifiedBy("F-pass") != null, 5000));
        // A failed check is never reported to the backend as verified.
        assertNull(AppTestSupport.backend().faceVerifiedBy("F-fail"));
        // a check that the service refuses (no ID number) fails on the page too
        check(host, page, "F-noid", "", 0x30, 0xF0, 0x80);
        assertEquals("人证认证失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void livenessTimeoutOffersRecollect() {
        // The user name extra is expected to reach the verify screen as "username".
        FaceProtoActivity proto = Robolectric.buildActivity(FaceProtoActivity.class,
                new Intent().putExtra("com.yl.face.username", "张三")).setup().get();
        proto.startLivenessExp();
        FaceLivenessExpActivity liveness = Robolectric.buildActivity(FaceLivenessExpActivity.class, next(proto)).setup().get();
        // Fifteen seconds of main-looper time with no frames brings up the timeout dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(liveness.timeoutDialog.isShowing());
        FaceCamera.give(new byte[] {1}, new byte[] {2}, new byte[] {3}); // seen only once restarted
        AppTestSupport.settle(50);
        // While the dialog shows, liveness ignores the frames, so no verify screen is started.
        assertNull(next(liveness));

        // Recollecting hides the dialog and restarts liveness, which then picks up the frames
        // given earlier and starts the verify screen.
        liveness.onRecollect();
        AppTestSupport.settle(50);
        assertFalse(liveness.timeoutDialog.isShowing());
        Intent verify = next(liveness);
        assertEquals(CollectVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("张三", verify.getStringExtra("username"));
    }

    /** The page asks for a check; the camera sees frames of the given brightness. */
    private static CollectVerifyActivity check(Activity host, HuanzheSimpleWebFragment page, String order, String cardId, int... frames) {
        // The bridge message carries the name, the order number and the ID number as JSON fields.
        page.getJsBridge().dispatch("gofacerecognition",
                "{\"name\":\"张三\",\"order_no\":\"" + order + "\",\"cardId\":\"" + cardId + "\"}", null);
        // The page starts the agreement screen; next(host) is its intent.
        FaceProtoActivity proto = Robolectric.buildActivity(FaceProtoActivity.class, next(host)).setup().get();
        proto.startLivenessExp(); // what its start button does once the licence is accepted
        FaceLivenessExpActivity liveness = Robolectric.buildActivity(FaceLivenessExpActivity.class, next(proto)).setup().get();
        // Each brightness level becomes one 64-byte frame with every byte set to that level, given
        // to the camera in order.
        for (int level : frames) {
            byte[] frame = new byte[64];
            Arrays.fill(frame, (byte) level);
            FaceCamera.give(frame);
        }
        // Liveness handles the frames off the test's direct calls, so the test settles before
        // reading the intent it started.
        AppTestSupport.settle(50);
        CollectVerifyActivity verify = Robolectric.buildActivity(CollectVerifyActivity.class, next(liveness)).setup().get();
        // Verification reports its result asynchronously, so the test settles again before the
        // caller checks the toast.
        AppTestSupport.settle(100);
        return verify;
    }
}
