package unnamed;

import static unnamed.ActivityBinding.required;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvatec.huanzhe.R;

/**
 * View binding for activity_verification_code, written by hand: each field is the view of the same
 * name in the layout (tvError is @id/tv_error and so on). tvOne to tvSix are the six code boxes
 * that mirror etCode.
 */
public final class ActivityVerificationCodeBinding {

    private final View rootView;

    public final View btnClose;

    public final TextView tvTip;

    public final EditText etCode;

    public final TextView tvOne;

    public final TextView tvTwo;

    public final TextView tvThree;

    public final TextView tvFour;

    public final TextView tvFive;

    public final TextView tvSix;

    public final TextView tvError;

    public final TextView tvSend;

    private ActivityVerificationCodeBinding(View rootView) {
        this.rootView = rootView;
        this.btnClose = required(rootView, R.id.btn_close);
        this.tvTip = required(rootView, R.id.tv_tip);
        this.etCode = required(rootView, R.id.et_code);
        this.tvOne = required(rootView, R.id.tv_one);
        this.tvTwo = required(rootView, R.id.tv_two);
        this.tvThree = required(rootView, R.id.tv_three);
        this.tvFour = required(rootView, R.id.tv_four);
        this.tvFive = required(rootView, R.id.tv_five);
        this.tvSix = required(rootView, R.id.tv_six);
        this.tvError = required(rootView, R.id.tv_error);
        this.tvSend = required(rootView, R.id.tv_send);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityVerificationCodeBinding inflate(LayoutInflater inflater) {
        return new ActivityVerificationCodeBinding(inflater.inflate(R.layout.activity_verification_code, null, false));
    }
}
