/*
 * Base for the app's dialogs: subclasses supply their view through the two-argument onCreateView,
 * and the window is styled each time the dialog starts. Dismissal goes to one optional listener
 * after the framework's own handling. request, sendEvent and getResString pass through to the
 * app-wide ApiManager and BaseApplication.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.dalritec.core.base.ApiManager;
import com.dalritec.core.base.BaseApplication;

import java.util.Map;

/**
 * Dialog base of the app. Subclasses give their view in onCreateView(inflater, container); the
 * window is centred and kept open on outside taps.
 */
public class BaseDialogFragment extends DialogFragment {
    /**
     * At most one listener; setting another replaces it, and null stops forwarding.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    /** Hook: the dialog's view. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Routes the framework's call to the two-argument hook; savedInstanceState is not passed
        // on.
        return onCreateView(inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied after super.onStart, once the dialog exists, so the window settings take effect
        // each time it is shown.
        applyDialogMode();
    }

    public void setDialogMode(int mode) {
        applyDialogMode();
    }

    private void applyDialogMode() {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        // With no dialog or no window yet there is nothing to style.
        if (window == null) return;
        // The transparent background lets the layout's own shape show without the default frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only outside taps are blocked; the back key can still cancel.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }

    public String getResString(int resId) {
        // Uses the application context, so it works even while the fragment is detached.
        return BaseApplication.getAppContext().getString(resId);
    }

    public void sendEvent(String key, Bundle data) {
        BaseApplication.getInstance().sendEvent(key, data);
    }

    /** Calls the API method of that name with the params; see ApiManager.request. */
    public <T> void request(Class<?> api, String method, Map<String, ?> params, ResponseCallback<T> callback) {
        ApiManager.getInstance().request(getActivity(), api, method, params, false, callback);
    }
}
