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
 * dialog mode places the window.
 */
public class BaseDialogFragment extends DialogFragment {
    /** Centred and kept open on outside taps (the default). */
    public static final int MODE_CENTER = 0;
    /** Full width at the bottom, closed by an outside tap. */
    public static final int MODE_BOTTOM = 1;

    private int dialogMode = MODE_CENTER;
    private DialogInterface.OnDismissListener onDismissListener;

    /** Hook: the dialog's view. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        applyDialogMode();
    }

    public void setDialogMode(int mode) {
        dialogMode = mode;
        applyDialogMode();
    }

    private void applyDialogMode() {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (dialogMode == MODE_BOTTOM) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(true);
        } else {
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(false);
        }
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
