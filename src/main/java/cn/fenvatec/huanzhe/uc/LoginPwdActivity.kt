/*
 * Runs the phone-entry step of login. The user enters a phone number and must accept the agreement
 * before VerificationCodeActivity opens. If the agreement box is not marked, the next button shows
 * ServiceAgreementFragment instead of navigating. Accepting in that dialog marks the box and opens
 * the same screen with the same extras. Two clickable spans in the agreement line open the
 * agreement pages, and a "LoginSuccess" event closes this screen.
 */
package cn.fenvatec.huanzhe.uc

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CompoundButton
import cn.fenvatec.common.ClickGuard
import cn.fenvatec.huanzhe.base.HuanzheBaseActivity
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment
import com.dalritec.core.base.BaseActivity
import unnamed.ActivityLoginPwdBinding
import unnamed.LoginConstants

/**
 * 密码登录
 *
 */

class LoginPwdActivity : HuanzheBaseActivity() {

    /**
     * Assigned in onCreate before any listener is registered, so every handler can use it without
     * checks.
     */
    lateinit var binding: ActivityLoginPwdBinding

    private fun onBackClick(view: View?) {
        finish()
    }

    /**
     * url is the "url" extra read once in onCreate and forwarded unchanged. Only length is
     * checked, so a 10-character entry is rejected and any 11-character entry passes.
     */
    private fun onNextClick(url: String?, view: View?) {
        if (TextUtils.isEmpty(binding.phoneEdit.text.toString())) {
            toast("请输入手机号")
            return
        }
        if (binding.phoneEdit.text.toString().length < 11) {
            toast("手机号格式错误")
            return
        }
        // Agreement is read from isSelected, not isChecked. onAgreeCheckedChanged and
        // onAgreementAccepted keep isSelected in step with the box.
        if (!binding.agreeCheck.isSelected) {
            ClickGuard.guard(binding.phoneEdit)
            // After ClickGuard.guard runs, a new Handler shows the dialog 50 ms later, and the
            // click returns without navigating.
            Handler().postDelayed({ showServiceAgreement(url) }, 50)
            return
        }

        val intent = Intent(this, VerificationCodeActivity::class.java)
        intent.putExtra("phone", binding.phoneEdit.text.toString())
        intent.putExtra("url", url)
        startActivity(intent)
    }

    private fun showServiceAgreement(url: String?) {
        val fragment = ServiceAgreementFragment()
        fragment.setCallback { onAgreementAccepted(url) }
        showPushDialog(fragment)
    }

    /**
     * Runs only from the dialog's accept button. It marks the box selected so later taps on next
     * skip the dialog, then navigates with the same extras as onNextClick.
     */
    private fun onAgreementAccepted(url: String?) {
        binding.agreeCheck.isSelected = true
        val intent = Intent(this, VerificationCodeActivity::class.java)
        intent.putExtra("phone", binding.phoneEdit.text.toString())
        intent.putExtra("url", url)
        startActivity(intent)
    }

    private fun onAgreeCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        binding.agreeCheck.isSelected = isChecked
        ClickGuard.guard(binding.phoneEdit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarType(BaseActivity.ToolbarType.HIDE)
        binding = ActivityLoginPwdBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val url = intent.getStringExtra("url")

        binding.backButton.setOnClickListener { view -> onBackClick(view) }
        binding.nextButton.setOnClickListener { view -> onNextClick(url, view) }
        binding.agreeCheck.setOnCheckedChangeListener { buttonView, isChecked ->
            onAgreeCheckedChanged(
                buttonView, isChecked
            )
        }

        val stringBuilder = SpannableStringBuilder()
        stringBuilder.append("我已阅读并同意《示例诊所用户协议》和《示例诊所隐私政策》，如手机号未注册系统将自动注册账号")
        val clickSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                HuanzheSimpleWebFragment.startWebPage(this@LoginPwdActivity, LoginConstants.USER_AGREEMENT_URL)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#0089E4")
            }
        }

        val clickSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                HuanzheSimpleWebFragment.startWebPage(this@LoginPwdActivity, LoginConstants.PRIVACY_POLICY_URL)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#0089E4")
            }
        }

        // Offsets are character indices with an exclusive end. 7..17 covers the first bracketed
        // title, from index 7 to its closing bracket at 16. 18..28 covers the second title. Any
        // edit to the sentence means recounting these offsets.
        stringBuilder.setSpan(clickSpan1, 7, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        stringBuilder.setSpan(clickSpan2, 18, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        binding.agreementText.movementMethod = LinkMovementMethod.getInstance()
        binding.agreementText.text = stringBuilder

    }

    /**
     * Finishes on LoginSuccess, and every action, handled or not, still reaches the base class.
     */
    override fun onReceiveEvent(action: String?, extras: Bundle?) {
        when (action) {
            "LoginSuccess" -> {
                finish()
            }
        }
        super.onReceiveEvent(action, extras)
    }
}
