/*
 * Inflates a help panel with call, message and cancel entries. Call and message notify an optional
 * OnActionClickListener and then close the panel; cancel only closes it. The caller sets the
 * listener through setOnActionClickListener, and the fragment performs no action of its own beyond
 * finishing.
 */
package cn.fenvatec.huanzhe.uc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.huanzhe.R;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityBinding;

public class UCHelpContentFragment extends BaseFragment<ActivityBinding> {

    /**
     * Optional; while it is null, call and message taps only close the panel.
     */
    public OnActionClickListener actionListener;

    public interface OnActionClickListener {
        void onCall();
        void onMessage();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uc_help_content, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        TextView call = (TextView) findView(R.id.call);
        if (call != null) {
            // The label is set in code, replacing whatever text the layout gives the call view.
            call.setText("400 000 0000");
            call.setOnClickListener(this::onCallClick);
        }
        View message = findView(R.id.message);
        if (message != null) {
            message.setOnClickListener(this::onMessageClick);
        }
        View cancel = findView(R.id.cancel);
        if (cancel != null) {
            cancel.setOnClickListener(this::onCancelClick);
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.actionListener = listener;
    }

    /**
     * The listener is notified first, then the panel closes whether or not a listener is set.
     */
    private void onCallClick(View view) {
        if (actionListener != null) {
            actionListener.onCall();
        }
        finish();
    }

    private void onMessageClick(View view) {
        if (actionListener != null) {
            actionListener.onMessage();
        }
        finish();
    }

    private void onCancelClick(View view) {
        finish();
    }
}
