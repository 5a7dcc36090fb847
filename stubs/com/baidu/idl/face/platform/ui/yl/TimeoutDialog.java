// Stand-in for the Baidu face SDK UI module's TimeoutDialog (com.baidu.idl.face.platform.ui.yl): the
// dialog after a liveness capture timed out, with a recollect and a return button.
package com.baidu.idl.face.platform.ui.yl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds its view in code: the text (fixed by the public constructor) above recollect and return
 * buttons, whose clicks reach the listener only once one is set.
 */
public class TimeoutDialog extends Dialog {
    public interface OnTimeoutDialogClickListener {
        void onRecollect();

        void onReturn();
    }

    private OnTimeoutDialogClickListener listener;
    private final String text;

    public TimeoutDialog(Context context) {
        this(context, "采集超时");
    }

    protected TimeoutDialog(Context context, String text) {
        super(context);
        this.text = text;
    }

    public void setDialogListener(OnTimeoutDialogClickListener dialogListener) {
        listener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(getContext());
        message.setText(text);
        root.addView(message);
        Button recollect = new Button(getContext());
        recollect.setText("重新采集");
        recollect.setOnClickListener(v -> {
            if (listener != null) listener.onRecollect();
        });
        root.addView(recollect);
        Button back = new Button(getContext());
        back.setText("返回");
        back.setOnClickListener(v -> {
            if (listener != null) listener.onReturn();
        });
        root.addView(back);
        setContentView(root);
    }
}
