/*
 * Shows the customer service phone number and service hours in a popup 72% of the screen wide with
 * wrap-content height. The call button dismisses the popup and then runs callCustom, while the
 * close button only dismisses.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dortavia.tourists.R
import com.dortavia.tourists.utils.DictionaryUtils

class ContactCustomDialog(activity: Activity, private val callCustom: (() -> Unit)) :
    BasePopWindow(activity, 0.72F, -1F) {

    override fun initView(rootView: View) {
        // This runs inside show before showAtLocation, so making the popup focusable here takes
        // effect on the first display.
        setOutsideTouchable(false)
        setFocusable(true)
        super.initView(rootView)
        val txtPhone = rootView.findViewById<TextView>(R.id.tvPhone)
        txtPhone.text = DictionaryUtils.getCustomerPhone()

        val txtTime = rootView.findViewById<TextView>(R.id.tvTime)
        txtTime.text = DictionaryUtils.getCustomerTime()

        val btnClose = rootView.findViewById<ImageView>(R.id.btnClose)
        btnClose.setOnClickListener {
            dismiss()
        }
        val btnCall = rootView.findViewById<TextView>(R.id.btnCall)
        btnCall.setOnClickListener {
            dismiss()
            callCustom.invoke()
        }
    }

    override fun getContentViewRes(): Int = R.layout.dialog_contact_custom
}
