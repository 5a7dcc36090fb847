/*
 * Shows the agreement prompt as a fragment and reports acceptance through a one-shot Runnable. The
 * caller must call setCallback before the user taps agree. The agree button runs the callback,
 * clears it, and closes the fragment. Declining, or opening either agreement link, closes the
 * fragment without running the callback.
 */
package cn.fenvatec.huanzhe.uc

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.base.HuanzheBaseFragment
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment
import unnamed.LoginConstants

class ServiceAgreementFragment: HuanzheBaseFragment() {

    /**
     * Null until setCallback is called. It is cleared after its first run, so repeated agree taps
     * cannot fire it twice.
     */
    private var callback: Runnable? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.service_pop_layout, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val noAgreeButton = view.findViewById<TextView>(R.id.btn_no_agree)!!
        noAgreeButton.setOnClickListener {
            finish()
        }

        val agreeButton = view.findViewById<TextView>(R.id.btn_agree)!!
        agreeButton.setOnClickListener {
            // The callback runs before finish, so the host acts on acceptance before this prompt
            // closes.
            callback?.run()
            callback = null
            finish()
        }

        val agreementText = view.findViewById<TextView>(R.id.user_service_aggrement)
        val stringBuilder = SpannableStringBuilder()
        stringBuilder.append("进入下一步前，请阅读并同意《示例诊所用户协议》和《示例诊所隐私政策》")

        val clickSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens the page, then closes this prompt without running the callback. The host
                // therefore does not navigate, and acceptance must be given again.
                HuanzheSimpleWebFragment.startWebFragment(this@ServiceAgreementFragment, LoginConstants.USER_AGREEMENT_URL)
                finish()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#0071D1")
            }
        }

        val clickSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                HuanzheSimpleWebFragment.startWebFragment(this@ServiceAgreementFragment, LoginConstants.PRIVACY_POLICY_URL)
                finish()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#0071D1")
            }
        }

        // Index 13 is the first opening bracket. 13..23 and 24..34 each cover one bracketed title
        // including its brackets, with an exclusive end, and must be recounted if the text
        // changes.
        stringBuilder.setSpan(clickSpan1, 13, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        stringBuilder.setSpan(clickSpan2, 24, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what lets taps on the text reach the ClickableSpans.
        agreementText!!.movementMethod = LinkMovementMethod.getInstance()
        agreementText.text = stringBuilder
    }

    /**
     * Replaces any earlier callback. LoginPwdActivity sets it before showPushDialog.
     */
    fun setCallback(cb: Runnable) {
        callback = cb
    }
}
