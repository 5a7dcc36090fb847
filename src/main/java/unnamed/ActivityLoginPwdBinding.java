package unnamed;

import static unnamed.ActivityBinding.required;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvatec.huanzhe.R;

/**
 * View binding for activity_login_pwd, written by hand: each field is the view of the same name in
 * the layout (phoneEdit is @id/phone_edit and so on).
 */
public final class ActivityLoginPwdBinding {

    private final View rootView;

    public final View backButton;

    public final EditText phoneEdit;

    public final CheckBox agreeCheck;

    public final TextView agreementText;

    public final View nextButton;

    private ActivityLoginPwdBinding(View rootView) {
        this.rootView = rootView;
        this.backButton = required(rootView, R.id.back_button);
        this.phoneEdit = required(rootView, R.id.phone_edit);
        this.agreeCheck = required(rootView, R.id.agree_check);
        this.agreementText = required(rootView, R.id.agreement_text);
        this.nextButton = required(rootView, R.id.next_button);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityLoginPwdBinding inflate(LayoutInflater inflater) {
        return new ActivityLoginPwdBinding(inflater.inflate(R.layout.activity_login_pwd, null, false));
    }
}
