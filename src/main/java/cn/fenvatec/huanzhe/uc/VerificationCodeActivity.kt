/*
 * Runs the SMS-code login screen for a phone number passed in the launching intent. On creation it
 * asks the server to send a code, and the send callback starts a one-second countdown on a Timer
 * that keeps the resend button disabled. An input watcher copies each typed character into six
 * display boxes. Once six characters are entered, it submits them to the login API. A successful
 * login stores the token, cancels the countdown, closes the screen and opens the optional url
 * page. A failed login shows the server message and marks the boxes as errors.
 */
package cn.fenvatec.huanzhe.uc

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import cn.fenvatec.huanzhe.R
import cn.fenvatec.huanzhe.YLHuanzheApplication
import cn.fenvatec.huanzhe.api.AppCBSApi
import cn.fenvatec.huanzhe.base.HuanzheBaseActivity
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment
import cn.fenvatec.huanzhe.base.SP
import cn.fenvatec.huanzhe.result.LoginCodeResult
import cn.fenvatec.huanzhe.result.VerificationCodeResult

import com.dalritec.core.base.BaseActivity

import java.util.Timer
import java.util.TimerTask

import unnamed.ActivityVerificationCodeBinding
import unnamed.ApiCall
import unnamed.ResponseCallback

class VerificationCodeActivity : HuanzheBaseActivity() {

    private lateinit var mBinding: ActivityVerificationCodeBinding

    /**
     * The six digit boxes in display order; filled by the input watcher and toggled by
     * setTvListSelected.
     */
    private lateinit var tvList: ArrayList<TextView>

    private lateinit var url: String
    private lateinit var phone: String

    /**
     * 最大倒计时时间
     */
    private val maxCountdown: Int = 60

    /**
     * Read by the timer thread and by callbacks posted to the main thread, and reset to
     * maxCountdown on every new countdown.
     */
    private var countdown: Int = maxCountdown // 当前倒计时时间

    private var timer: Timer? = Timer() // 倒计时的定时器

    private var counting: Boolean = false // 是否正在倒计时

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarType(BaseActivity.ToolbarType.HIDE)

        mBinding = ActivityVerificationCodeBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // Both extras are expected in the launching intent; url may be empty, in which case no
        // page is opened after login.
        url = intent.getStringExtra("url")
        phone = intent.getStringExtra("phone")

        if (!TextUtils.isEmpty(phone)) {
            // Splits the number 3-4-rest for display, so "13812345678" becomes "138 1234 5678";
            // this assumes at least seven characters.
            var phoneText = phone.substring(
                0, 3
            ) + " " + phone.substring(
                3, 7
            ) + " " + phone.substring(7, phone.length)
            mBinding.tvTip.setText("验证码已发送至+86 ${phoneText}")
        }
        requestVerificationCode(phone)

        // 关闭按钮
        mBinding.btnClose.setOnClickListener { v ->
            close(v)
        }

        tvList = arrayListOf(
            mBinding.tvOne,
            mBinding.tvTwo,
            mBinding.tvThree,
            mBinding.tvFour,
            mBinding.tvFive,
            mBinding.tvSix
        )

        mBinding.etCode
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    // Clears every box first so characters removed from the input do not stay
                    // visible; typing "123" fills boxes one to three and leaves four to six blank.
                    tvList.forEach { it.text = "" }
                    val trim = s
                        .toString()
                        .trim()
                    if (!TextUtils.isEmpty(trim)) {
                        // Relies on the input holding at most six characters, one per box in
                        // tvList.
                        for (i in trim.indices) {
                            tvList[i].text = trim.substring(i, i + 1)
                        }
                        // Only an exactly six-character code triggers login; shorter input hides
                        // any previous error and clears the error highlight.
                        if (trim.length == 6) {
                            loginWithCode(trim)
                        } else {
                            mBinding.tvError.visibility = View.GONE
                            setTvListSelected(false)
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })

        // 重发按钮
        mBinding.tvSend.setOnClickListener { v ->
            resend(v)
        }
    }

    /**
     * Selected state is the error look of the boxes: true after a failed login, false again once
     * the user edits the code.
     */
    private fun setTvListSelected(selected: Boolean) {
        for (tv in tvList) {
            tv.isSelected = selected
        }
    }

    private fun close(v: View) {
        finish()
    }

    private fun resend(v: View) {
        requestVerificationCode(phone)
    }

    private fun loginWithCode(code: String) {
        val params = HashMap<String, String>()
        params["mobile"] = phone
        params["code"] = code
        // Current time in milliseconds is sent with each request as the t parameter.
        params["t"] = System.currentTimeMillis().toString()
        request(AppCBSApi::class.java, "appMobileLogin", params, true, object : ResponseCallback<LoginCodeResult?> {
            override fun onRequest(call: ApiCall<LoginCodeResult?>) {}
            override fun onResponse(call: ApiCall<LoginCodeResult?>?, result: LoginCodeResult?) {
                if (result != null) {
                    val ok = result.isSuccess
                    val msg = result.msg
                    if (ok) {
                        // 登录成功
                        resetCountdown()
                        YLHuanzheApplication.onLoginSuccess(result.data.token)
                        SP.getInstance().quitLoginPage2()
                        finish()
                        // Runs after finish(), still using this activity as the context to open
                        // the page.
                        if (!TextUtils.isEmpty(url)) HuanzheSimpleWebFragment.startWebPage(this@VerificationCodeActivity, url)
                    } else {
                        // 登录失败
                        if (!msg.isNullOrEmpty()) {
                            mBinding.tvError.visibility = View.VISIBLE
                            mBinding.tvError.text = msg
                        }
                        // The boxes are marked even when the server sends no message text.
                        setTvListSelected(true)
                    }
                }
            }
            override fun onWaiting(call: ApiCall<LoginCodeResult?>) {}
            override fun onNoNetwork(call: ApiCall<LoginCodeResult?>) {}
            // Network errors and failures leave the screen unchanged, with no message.
            override fun onFailure(call: ApiCall<LoginCodeResult?>, t: Throwable) {}
        })
    }

    private fun requestVerificationCode(mobile: String) {
        val params = HashMap<String, String>()
        params["mobile"] = mobile
        params["t"] = System.currentTimeMillis().toString()
        request(
            AppCBSApi::class.java, "SendVerificationCode", params, true, object : ResponseCallback<VerificationCodeResult?> {
                override fun onRequest(call: ApiCall<VerificationCodeResult?>) {}
                override fun onResponse(call: ApiCall<VerificationCodeResult?>?, result: VerificationCodeResult?) {
                    if (result != null) {
                        val ok = result.isSuccess
                        val msg = result.msg
                        if (ok) {
                            // 验证码已发送
                            startCountdown()
                        } else {
                            // 无法发送验证码
                            if (!msg.isNullOrEmpty()) {
                                toast(msg)
                                mBinding.tvError.visibility = View.VISIBLE
                                mBinding.tvError.text = msg
                            }
                        }
                    }
                }
                override fun onWaiting(call: ApiCall<VerificationCodeResult?>) {}
                override fun onNoNetwork(call: ApiCall<VerificationCodeResult?>) {}
                override fun onFailure(call: ApiCall<VerificationCodeResult?>, t: Throwable) {}
            })

    }

    private fun startCountdown() {
        // Disables the button at once, before the first timer tick updates the label.
        mBinding.tvSend.isEnabled = false
        countdown = maxCountdown
        scheduleCountdown(mBinding.tvSend)
    }

    private fun scheduleCountdown(tvSend: TextView) {
        // 已取消的 Timer 不能再次使用，每次倒计时换一个新的
        timer?.cancel()
        timer = Timer()
        // The first tick runs immediately, then one runs every 1000 ms on the Timer thread. Label
        // updates are posted to the main thread. Starting from 60, the tick at about 60 seconds
        // sees 0, stops the timer and restores the resend label.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                if (countdown == 0) {
                    counting = false
                    timer?.cancel()
                    tvSend.post { resetSendLabel(tvSend) }
                } else {
                    tvSend.post { showCountdownLabel(tvSend) }
                }
                // Decrements even on the zero tick, leaving -1, but the timer is already cancelled
                // by then.
                countdown--
            }

            private fun showCountdownLabel(tvSend: TextView) {
                // Checks zero again because this runs later on the main thread, and the timer
                // thread may already have brought countdown to 0.
                if (countdown == 0) {
                    counting = false
                    timer?.cancel()
                    tvSend.post { resetSendLabel(tvSend) }
                } else {
                    tvSend.isEnabled = false
                    // Formats the string resource with the remaining seconds and shows it in red,
                    // followed by the resend suffix.
                    val template = getString(R.string.get_code_changed, countdown)
                    val html = Html.fromHtml("<font color='#FD503E'>$template</font>后重新发送")
                    tvSend.text = html
                }
            }

            private fun resetSendLabel(tvSend: TextView) {
                tvSend.text = "重新发送"
                tvSend.isEnabled = true
            }

        }, 0L, 1000L)
    }

    /**
     * Only cancels the timer and restores the button; countdown and counting keep their current
     * values until startCountdown resets countdown.
     */
    private fun resetCountdown() {
        if (timer != null) {
            timer?.cancel()
        }
        val tvSend = mBinding.tvSend
        tvSend.post { resetSendText(tvSend) }
    }

    private fun resetSendText(tvSend: TextView) {
        tvSend.text = "重新发送"
        tvSend.isEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            // Stops the timer so no ticks post to views of a destroyed activity.
            timer?.cancel()
        }
    }
}
