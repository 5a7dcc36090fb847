// Stand-in for RongCloud CallKit's SingleCallActivity (io.rong.callkit), the one-to-one call screen
// the SDK starts for a call. The call is read from the intent extras "callId" (a new id when
// absent), "targetId" and "mediaType" ("video" or "audio"). No call service exists here, so the
// other party answers at once: the connection is reported right after the screen is created, with
// a local video view. A video call shows the video area and the switch-to-audio icon, whose id is
// the app's R.id.rc_voip_audio_chat (the SDK's resources are merged into the app's).
package io.rong.callkit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.calllib.RongCallSession;

import java.util.UUID;

public class SingleCallActivity extends Activity {
    protected RongCallSession callSession;

    private FrameLayout localVideoContainer;
    private ImageView audioChatIcon;
    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String callId = getIntent().getStringExtra("callId");
        callSession = new RongCallSession(callId != null ? callId : UUID.randomUUID().toString(),
                getIntent().getStringExtra("targetId"),
                "video".equals(getIntent().getStringExtra("mediaType")));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        stateView = new TextView(this);
        stateView.setText("正在呼叫 " + callSession.getTargetId());
        root.addView(stateView);
        localVideoContainer = new FrameLayout(this);
        localVideoContainer.setVisibility(View.GONE);
        root.addView(localVideoContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        audioChatIcon = new ImageView(this);
        audioChatIcon.setId(getResources().getIdentifier("rc_voip_audio_chat", "id", getPackageName()));
        audioChatIcon.setImageResource(android.R.drawable.ic_btn_speak_now);
        audioChatIcon.setVisibility(View.GONE);
        root.addView(audioChatIcon);
        Button hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(v -> finish());
        root.addView(hangUp);
        setContentView(root);

        if (callSession.isVideo()) {
            showVideoCallInformation();
        }
        new Handler(Looper.getMainLooper()).post(
                () -> onCallConnectedEx(callSession, new SurfaceView(SingleCallActivity.this)));
    }

    public void showVideoCallInformation() {
        localVideoContainer.setVisibility(View.VISIBLE);
        audioChatIcon.setVisibility(View.VISIBLE);
    }

    public void onCallConnectedEx(RongCallSession session, SurfaceView localVideo) {
        stateView.setText("通话中 " + session.getTargetId());
        if (session.isVideo()) {
            localVideoContainer.removeAllViews();
            localVideoContainer.addView(localVideo);
        }
    }
}
