/*
 * Shows the user's bound phone number and starts the phone check. Confirm opens PhoneCheckActivity
 * for a result with request code 16. When that check returns RESULT_OK, this screen finishes too,
 * so it is removed from the back stack.
 */
package com.dortavia.tourists.activity.settings.phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.repository.local.JYUser
import kotlinx.android.synthetic.main.activity_phone_display.*

class PhoneDisplayActivity : BaseActivity() {


    companion object {
        @JvmStatic
        fun open(context: Context){
            context.startActivity(Intent(context, PhoneDisplayActivity::class.java))
        }
    }

    override fun initView() {
        super.initView()
        initTitle(R.string.user_settings)
        // Shows an empty label when no user info is loaded.
        tvBindPhone.text = JYUser.getInstance().userInfo?.phone ?: ""
    }

    override fun initListener() {
        super.initListener()
        btnConfirm.setOnClickListener {
            // 16 must match the request code checked in onActivityResult.
            PhoneCheckActivity.open(this, 16)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Close once the phone check has succeeded
        if(requestCode == 16 && resultCode == Activity.RESULT_OK){
            finish()
        }
        // The base class still receives every result, including the one that closed this screen.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getContentViewRes(): Int {
        return R.layout.activity_phone_display
    }
}
