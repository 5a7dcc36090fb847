package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.fenvatec.common.result.YLResult;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.YLHuanzheApplication;
import cn.fenvatec.huanzhe.api.AppCBSApi;

import com.dalritec.core.base.BaseActivity;

import java.util.HashMap;

/**
 * Confirmation for closing the account, shown from the settings page. Confirm asks the server to
 * close the account; once it has, the user is logged off on this device and LogoffSuccess closes
 * the settings page and clears the user views. A refusal shows the server's message and keeps the
 * session. Cancel only closes the dialog.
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
        request(AppCBSApi.class, "appLogoff", new HashMap<String, String>(), new ResponseCallback<YLResult>() {
            @Override
            public void onResponse(ApiCall<YLResult> call, YLResult result) {
                if (result.isSuccess()) {
                    YLHuanzheApplication.logoutQuietly();
                    sendEvent("LogoffSuccess", null);
                } else if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity<?>) getActivity()).toast(result.getMsg());
                }
                dismiss();
            }
        });
    }
}
