/*
 * Re-verifies the user's current phone number before a new one can be bound. On page request,
 * PhoneCheckVM sends a message code, and the send callback starts the view model's countdown,
 * whose ticks drive the resend label. Entering six characters enables verification. A successful
 * verify returns RESULT_OK to the caller, closes this screen and opens BindNewPhoneActivity.
 */
package com.dortavia.tourists.activity.settings.phone

import android.app.Activity
import android.content.Intent
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.ui.widget.VerifyCodeInputView
import com.dortavia.tourists.utils.DictionaryUtils
import kotlinx.android.synthetic.main.activity_phone_check.*

class PhoneCheckActivity : BaseActivity() {

    private val phoneCheckVM: PhoneCheckVM by lazy { getActivityScopeViewModel(PhoneCheckVM::class.java) }

    companion object {
        @JvmStatic
        fun open(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, PhoneCheckActivity::class.java), requestCode)
        }
    }

    override fun initView() {
        super.initView()
        initTitle(R.string.title_phone_check)
        // Falls back to an empty label when no user info is loaded.
        tvUserPhone.text = JYUser.getInstance().userInfo?.hidePhone ?: ""
    }

    override fun requestPageInfo() {
        super.requestPageInfo()
        showProgressDialog()
        phoneCheckVM.sendPhoneMessage()
    }

    override fun initObserver() {
        super.initObserver()
        phoneCheckVM.countDownLiveData.observe(this, androidx.lifecycle.Observer {
            // A value of 0 or less, from the last tick or from an error, turns the label back into
            // a resend button. Values from 60 down to 1 show the countdown and keep it disabled.
            if (it <= 0L){
                tvCountdown.isEnabled = true
                tvCountdown.setText(R.string.login_code)
            }else{
                tvCountdown.isEnabled = false
                tvCountdown.text = getString(R.string.message_code_countdown, it.toString())
            }
        })
        cvCode.inputLiveData.observe(this, androidx.lifecycle.Observer {
            // Verification is enabled only at exactly six characters.
            btnVerify.isEnabled = it.length == 6
        })
        // The countdown starts from the send request's callback rather than from the click, so it
        // is tied to the request's result.
        observerHttpLiveData(phoneCheckVM.sendCodeLiveData, true){
            phoneCheckVM.startCountdown()
        }
        observerHttpLiveData(phoneCheckVM.verifyCodeLiveData, true){
            // The result is set before finish so that PhoneDisplayActivity receives RESULT_OK and
            // closes as well.
            setResult(Activity.RESULT_OK)
            finish()
            BindNewPhoneActivity.open(this)
        }
    }

    override fun initListener() {
        super.initListener()
        btnContactCustomer.setOnClickListener {
            callPhone(it, DictionaryUtils.getCustomerPhone())
        }
        btnVerify.setOnClickListener {
            showProgressDialog()
            phoneCheckVM.verifyCode(cvCode.getInputCode())
        }
        tvCountdown.setOnClickListener {
            showProgressDialog()
            // Resending goes through the same path as the first request, so its callback restarts
            // the countdown; startCountdown disposes any running one first.
            phoneCheckVM.sendPhoneMessage()
        }
    }

    override fun getContentViewRes(): Int {
        return R.layout.activity_phone_check
    }
}
