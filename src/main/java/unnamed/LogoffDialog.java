package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.YLHuanzheApplication;

/**
 * Confirmation for closing the account, shown from the settings page. Confirm logs the user off
 * on this device and sends LogoffSuccess, which closes the settings page and clears the user
 * views; cancel only closes the dialog.
 */
public class LogoffDialog extends BaseDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.dialog_logoff, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View confirm = view.findViewById(R.id.logoff_confirm);
        if (confirm != null) {
            confirm.setOnClickListener(this::onConfirmClick);
        }
        View cancel = view.findViewById(R.id.logoff_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(v -> dismiss());
        }
    }

    private void onConfirmClick(View view) {
        YLHuanzheApplication.logoutQuietly();
        sendEvent("LogoffSuccess", null);
        dismiss();
    }
}
