/*
 * Binds a new phone number: the user types the number, asks for a verification code, then submits
 * the number and code. Button clicks show a progress dialog and pass the input to BindNewPhoneVM,
 * and the results come back through LiveData watched in initObserver. When a code is sent, the
 * view model's countdown starts, and its ticks set the send button's label and enabled state. A
 * successful bind refreshes the cached user and closes the screen.
 */
package com.dortavia.tourists.activity.settings.phone

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.Observer
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_bind_new_phone.*

/**
 * 绑定新手机号
 */
class BindNewPhoneActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun open(context: Activity) {
            context.startActivity(Intent(context, BindNewPhoneActivity::class.java))
        }
    }

    // Created lazily on first use, so the listeners and observers below all share this one
    // instance and its canSendMessageCode flag.
    private val bindVM: BindNewPhoneVM by lazy { getActivityScopeViewModel(BindNewPhoneVM::class.java) }

    override fun getContentViewRes(): Int {
        return R.layout.activity_bind_new_phone
    }

    override fun initView() {
        super.initView()
        initTitle(R.string.title_bind_new_phone)
    }

    override fun initListener() {
        super.initListener()

        //发送验证码
        btnSendCode.setOnClickListener {
            showProgressDialog()
            // The returned Boolean is ignored here. The send-code observer handles success by
            // starting the countdown.
            bindVM.sendLoginMessageCode(etPhone.text.toString())
        }

        //绑定手机号
        btnBind.setOnClickListener {
            showProgressDialog()
            bindVM.bindNewPhone(etPhone.text.toString(), etCode.text.toString())
        }

        //监听手机号输入
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The flag is false while a countdown runs, so editing the number cannot turn
                // sending back on early. For example, typing the 11th digit with 30s left keeps
                // the button off.
                btnSendCode.isEnabled = isPhoneInputCorrect() && bindVM.canSendMessageCode
                btnBind.isEnabled = isPhoneInputCorrect() && etCode.text.isNotEmpty()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
        //验证码输入监听
        etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // This is the same rule as in the phone watcher, so the bind button matches
                // whichever field changed last.
                btnBind.isEnabled = isPhoneInputCorrect() && etCode.text.isNotEmpty()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

    }

    override fun initObserver() {
        super.initObserver()

        //验证码发送成功
        observerHttpLiveData(bindVM.getSendCodeLiveData(), true) {
            bindVM.startCountdown()
        }
        //绑定新手机结果回传
        observerHttpLiveData(bindVM.getNewPhoneLiveData(), true) {
            showToast(R.string.bind_new_phone_success)
            // Refresh the cached user so Settings and the phone screens show the new number.
            applicationVM.updateUserInfo()
            finish()
        }

        //验证码发送倒计时结果回传
        bindVM.getCountDownLiveData().observe(this, Observer {
            // The last tick posts 0, and so does an error. Sending is turned back on only if the
            // number still has 11 characters.
            if (it <= 0) {
                btnSendCode.isEnabled = isPhoneInputCorrect()
                btnSendCode.setText(R.string.login_code)
            } else {
                btnSendCode.text = "${it}s"
                btnSendCode.isEnabled = false
            }
        })
    }

    private fun isPhoneInputCorrect(): Boolean {
        // Only the length is checked, so any 11 characters pass.
        return etPhone.text.length == 11
    }
}
