/*
 * Screen where the user types complaint or feedback text and a contact phone, then submits both
 * through a FeedbackRequest. initView prefills the phone from the signed-in user and puts the
 * customer phone into the tip text. initListener keeps the character counter and the submit button
 * in step with the text. initObserver watches the request's live data and, on success, shows a
 * toast and closes the screen.
 */
package com.dortavia.tourists.activity.feedback

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.request.FeedbackRequest
import com.dortavia.tourists.utils.DictionaryUtils
import kotlinx.android.synthetic.main.activity_feedback.*

//投诉&反馈
class FeedbackActivity: BaseActivity() {
    companion object{
        @JvmStatic
        fun open(context:Context){
            context.startActivity(Intent(context,FeedbackActivity::class.java))
        }
    }
    // Lazy, but initObserver reads its liveData during setup, so the same instance serves both the
    // submit call and the result observer.
    private val feedbackRequest by lazy { FeedbackRequest() }
    override fun getContentViewRes(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        super.initView()
        initTitle(R.string.title_feedback)
        etContactPhone.setText(JYUser.getInstance().userInfo?.phone ?:"")
        tvFeedbackTip.text = getString(R.string.feedback_tip,DictionaryUtils.getCustomerPhone()?:"")

    }

    override fun initListener() {
        super.initListener()
        etFeedback.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length over 500, so 12 characters give "12/500";
                // null text counts as 0.
                tvFeedbackCount.text = "${s?.length?:0}/500"
                btnSubmit.isEnabled = !(s.isNullOrEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        btnSubmit.setOnClickListener {
            // The button is already disabled while the text is empty, and this check repeats the
            // rule before sending.
            if(etFeedback.text.isNullOrEmpty()){
                showToast(R.string.feedback_hint)
                return@setOnClickListener
            }
            feedbackRequest.feedback(etFeedback.text.toString(),etContactPhone.text.toString())
        }
    }

    override fun initObserver() {
        super.initObserver()
        observerHttpLiveData(feedbackRequest.liveData,true){
            showToast(R.string.feedback_success)
            finish()
        }
    }
}
