/*
 * Extends the library's single-call screen for video consultations. It draws the window under the
 * system bars and hides the audio chat control in the video layout. Once a call connects, it asks
 * the server for the call's service time. The connection callback schedules that request on a
 * Handler owned by this screen, and onDestroy drops it if it is still pending. A successful reply
 * stores the seconds in the shared CallTimer.
 */
package cn.fenvatec.huanzhe.consultation;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.YLHuanzheApplication;
import cn.fenvatec.huanzhe.api.AppCBSApi;
import cn.fenvatec.huanzhe.result.GetIMTime;

import com.dalritec.core.base.ApiManager;

import io.rong.callkit.SingleCallActivity;
import io.rong.calllib.RongCallSession;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.CallTimer;
import unnamed.ResponseCallback;

public class ConsVideoCallActivity extends SingleCallActivity {
    /**
     * Created with the constructing thread's looper, so the delayed fetch runs on that thread.
     */
    private final Handler imTimeHandler = new Handler();

    public ConsVideoCallActivity() {
        super();
    }

    public void setupFullscreenWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        WindowManager.LayoutParams attrs = window.getAttributes();
        // FLAG_FULLSCREEN is cleared so the status bar stays visible, while the layout flags let
        // content extend beneath the status and navigation bars.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(attrs);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreenWindow();
    }

    @Override
    public void onCallConnectedEx(final RongCallSession callSession, SurfaceView localVideo) {
        super.onCallConnectedEx(callSession, localVideo);

        // The fetch runs 5000 ms after connection, unless the screen is destroyed first.
        imTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchImTime(callSession);
            }
        }, 5000);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message, including a fetch scheduled
        // less than 5000 ms ago, and this happens before super's teardown.
        imTimeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sends callId to getImTime. Only a non-null, successful response updates CallTimer; waiting,
     * no-network and failure outcomes are ignored and leave the timer unchanged.
     */
    public void fetchImTime(final RongCallSession callSession) {
        Map<String, String> params = new HashMap<>();
        params.put("callId", callSession.getCallId());
        ApiManager.getInstance().request(YLHuanzheApplication.getInstance(),
                AppCBSApi.class, "getImTime", params,
                new ResponseCallback<GetIMTime>() {
                    @Override
                    public void onWaiting(ApiCall<GetIMTime> call) {}

                    @Override
                    public void onNoNetwork(ApiCall<GetIMTime> call) {}

                    @Override
                    public void onRequest(ApiCall<GetIMTime> call) {}

                    @Override
                    public void onResponse(ApiCall<GetIMTime> call, GetIMTime response) {
                        if (response != null && response.isSuccess()) {
                            CallTimer.getInstance().setServiceSeconds(response.getData().getVideo_one_service_seconds());
                        }
                    }

                    @Override
                    public void onFailure(ApiCall<GetIMTime> call, Throwable e) {}
                });
    }

    @Override
    public void showVideoCallInformation() {
        super.showVideoCallInformation();

        // findViewById returns null if the current layout lacks this view, and then the hide is
        // skipped.
        View audioImageView = findViewById(R.id.rc_voip_audio_chat);
        if (audioImageView != null) {
            audioImageView.setVisibility(View.GONE);
        }
    }
}
