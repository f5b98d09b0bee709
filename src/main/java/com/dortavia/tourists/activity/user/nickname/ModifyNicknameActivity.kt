/*
 * Lets the user edit their nickname. The field is prefilled from the locally stored user info, and
 * a counter under it updates on every edit. Tapping the title's save menu sends the text through
 * the update request. Observing that request's live data shows a success toast, asks the app-level
 * view model to refresh user info and closes the screen.
 */
package com.dortavia.tourists.activity.user.nickname

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher

import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.request.UpdateUserInfoRequest
import com.dortavia.tourists.repository.request.UpdateUserInfoRequest.UpdateType
import kotlinx.android.synthetic.main.activity_modify_nickname.*

/**
 * @describe 修改昵称
 * **/
class ModifyNicknameActivity : BaseActivity() {

    // Lazy, so one instance is shared: the save click sends through it and initObserver watches
    // its live data.
    private val modifyRequest by lazy { UpdateUserInfoRequest() }

    override fun getContentViewRes(): Int {
        return R.layout.activity_modify_nickname
    }

    override fun initView() {
        super.initView()
        initTitle(R.string.user_nickname_title, menuStrRes = R.string.save, menuClick = {
            if (etNickname.text.isEmpty()) {
                showToast(R.string.user_nickname_hint)
                return@initTitle
            }
            showProgressDialog()
            modifyRequest.updateField(UpdateType.NICKNAME, etNickname.text.toString())
        })
        etNickname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The count is shown against a fixed 10, so "abc" gives "3/10".
                tvInputCount.text = "${s?.length ?: 0}/10"
            }

        })
        // The text is set after the watcher is attached so the counter already matches the
        // prefilled name. A missing userInfo passes null, which leaves the field empty.
        etNickname.setText(JYUser.getInstance().userInfo?.nickName)
    }

    override fun initObserver() {
        super.initObserver()
        observerHttpLiveData(modifyRequest.liveData, true, onSuccess = {
            showToast(R.string.save_success)
            applicationVM.updateUserInfo()
            finish()
        })
    }

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, ModifyNicknameActivity::class.java))
        }
    }
}
