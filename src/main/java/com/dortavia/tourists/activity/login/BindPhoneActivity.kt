/*
 * Binds a phone number, confirmed by a message code, to the identity given by the openType and
 * openId extras. Those extras are copied into an activity-scoped LoginVM. Text watchers on the
 * phone and code fields decide which buttons are enabled. Sending a code starts a countdown that
 * keeps the send button disabled until it reaches zero. A successful bind stores the returned
 * tokens in JYUser, registers the push id and refreshes user info, and the screen closes only when
 * that user info arrives.
 */
package com.dortavia.tourists.activity.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.utils.StringUtil

class BindPhoneActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun open(context: Context, openType: String?, openId: String?) {
            context.startActivity(
                Intent(context, BindPhoneActivity::class.java)
                    .putExtra("openType", openType)
                    .putExtra("openId", openId)
            )
        }

    }

    private val bindVM: LoginVM by lazy { getActivityScopeViewModel(LoginVM::class.java) }

    override fun initView() {
        super.initView()
        initTitle("")
        // The view model fields therefore always receive a non-null value.
        bindVM.openType = intent.getStringExtra("openType") ?: ""
        bindVM.openId = intent.getStringExtra("openId") ?: ""
    }

    override fun initObserver() {
        super.initObserver()
        // After a code is sent, the button is disabled at once, before the first countdown value
        // arrives, and then the countdown starts.
        observerHttpLiveData(bindVM.sendCodeLiveData, true) {
            findViewById<TextView>(R.id.btnSendCode).isEnabled = false
            findViewById<TextView>(R.id.btnSendCode)
                .setTextColor(ContextCompat.getColor(this, R.color.yellow_text))
            bindVM.startCountdown()
        }
        bindVM.countDownLiveData.observe(this, Observer {
            // At zero or below the label resets, and onEnableMessageBtn re-checks the phone, so an
            // invalid number keeps the button disabled. Any higher value, such as 42, is shown as
            // "42s" with the button disabled.
            if (it <= 0) {
                findViewById<TextView>(R.id.btnSendCode).isEnabled = true
                findViewById<TextView>(R.id.btnSendCode).setText(R.string.login_code)
                onEnableMessageBtn()
            } else {
                findViewById<TextView>(R.id.btnSendCode).isEnabled = false
                findViewById<TextView>(R.id.btnSendCode).text = "${it}s"
            }
        })

        // A null result counts as failure, which dismisses the progress dialog and shows an error
        // toast. On success the tokens are saved first, and then push registration and the user
        // info refresh run.
        observerHttpLiveData(bindVM.bindPhoneLiveData, true, false) {
            if (it != null) {
                JYUser.getInstance().userToken = it.token
                JYUser.getInstance().refreshToken = it.refreshToken
                applicationVM.registerPushId()
                applicationVM.updateUserInfo()
            }else{
                onLoginFailedTokenIsNull()
            }
        }
        // Finishing waits for the user info result rather than the bind result, so the screen
        // stays open until updateUserInfo delivers.
        observerHttpLiveData(applicationVM.userInfoLiveData, true) {
            finish()
        }
    }

    private fun onLoginFailedTokenIsNull() {
        dismissProgressDialog()
        showToast(R.string.login_error)
    }

    override fun initListener() {
        findViewById<TextView>(R.id.btnSendCode).setOnClickListener {
            // The progress dialog appears only when sendLoginMessageCode returns true.
            if (bindVM.sendLoginMessageCode(findViewById<EditText>(R.id.etPhone).text.toString().trim())) {
                showProgressDialog()
            }
        }
        findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // As with sending, the dialog shows only when bindPhone returns true.
            if (bindVM.bindPhone(
                    findViewById<EditText>(R.id.etPhone).text.toString().trim(),
                    findViewById<EditText>(R.id.etCode).text.toString().trim()
                )) {
                showProgressDialog()
            }
        }
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Editing the phone can change both buttons, because both checks depend on it.
            override fun afterTextChanged(s: Editable?) {
                onEnableMessageBtn()
                onEnableLoginBtn()
            }
        })

        findViewById<EditText>(R.id.etCode).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // The code field affects only the confirm button, since sending a code depends on the
            // phone alone.
            override fun afterTextChanged(s: Editable?) {
                onEnableLoginBtn()
            }
        })
    }

    private fun onEnableMessageBtn() {
        val phone = findViewById<EditText>(R.id.etPhone).text.toString().trim()
        // The button is enabled only if the phone is non-empty, passes StringUtil.isMobileNO, and
        // bindVM.canSendMessageCode holds. If any of these fails, the button is disabled and
        // greyed.
        if (!TextUtils.isEmpty(phone) && StringUtil.isMobileNO(phone) && bindVM.canSendMessageCode) {
            findViewById<TextView>(R.id.btnSendCode).isEnabled = true
            findViewById<TextView>(R.id.btnSendCode)
                .setTextColor(ContextCompat.getColor(this, R.color.yellow_text))
        } else {
            findViewById<TextView>(R.id.btnSendCode).isEnabled = false
            findViewById<TextView>(R.id.btnSendCode).setTextColor(Color.parseColor("#9DA4B3"))
        }
    }

    private fun onEnableLoginBtn() {
        val phone = findViewById<EditText>(R.id.etPhone).text.toString().trim()
        val code = findViewById<EditText>(R.id.etCode).text.toString().trim()

        // Confirm needs a valid phone and a non-empty code. The code's length and format are not
        // checked here.
        if (phone.isNotEmpty() && StringUtil.isMobileNO(phone) && code.isNotEmpty()) {
            findViewById<TextView>(R.id.btnConfirm).isEnabled = true
            findViewById<TextView>(R.id.btnConfirm).setBackgroundResource(R.drawable.bg_btn_orange_1)
            findViewById<TextView>(R.id.btnConfirm).setTextColor(Color.parseColor("#272828"))
        } else {
            findViewById<TextView>(R.id.btnConfirm).isEnabled = false
            findViewById<TextView>(R.id.btnConfirm).setBackgroundResource(R.drawable.white_80_24_solid)
            findViewById<TextView>(R.id.btnConfirm).setTextColor(Color.parseColor("#80272828"))
        }
    }

    override fun getContentViewRes(): Int {
        return R.layout.activity_bind_phone
    }
}
