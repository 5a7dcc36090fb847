/*
 * Web page fragment with live-room support on top of HuanzheSimpleWebFragment. Its joinroom JS
 * handler reads the stream and room from a JSON payload and opens ConsStreamPlayerActivity with
 * them. A refresh_last_page event reloads the current page.
 */
package cn.fenvatec.huanzhe.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.fenvatec.huanzhe.consultation.ConsStreamPlayerActivity;

import org.json.JSONObject;

public class HuanzheLiveWebFragment extends HuanzheSimpleWebFragment {


    @Override
    public void onReceiveEvent(String action, Bundle data) {
        super.onReceiveEvent(action, data);

        if ("refresh_last_page".equals(action)){
            reloadPage();
        }
    }


    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        // Registered after super.onViewReady, so the parent's openNewPageUrl and gofacerecognition
        // handlers stay active as well.
        registerJsHandler("joinroom", this::handleJoinRoom);

    }

    private void handleJoinRoom(String action, String data) {

        try {

            JSONObject jsonObject = new JSONObject(data);

            // Missing keys become empty strings, so the player still starts, with empty extras.
            String stream = jsonObject.optString("streaming","");
            String room = jsonObject.optString("room","");

            Intent intent = new Intent(getContext(), ConsStreamPlayerActivity.class);

            intent.putExtra("Streaming",stream);

            intent.putExtra("Room",room);



            startActivity(intent);
        } catch (Throwable t) {
            // malformed data is ignored
        }
    }
}
