/*
 * Shows an update prompt in a BasePopWindow, filling one text view with content and another with
 * the version prefixed by "v". The update button closes the popup and then runs confirmUpdate,
 * while the cancel button only closes it.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView

import com.dortavia.tourists.R

/**
 * 确认更新弹窗
 */
class AppUpdateDialog(
    activity: Activity,
    private val content: String,
    private val newlyVersion: String,
    private val confirmUpdate: () -> Unit
):
    BasePopWindow(activity, 0.7f, -1f) {

        override fun getContentViewRes(): Int
        {
            return R.layout.dialog_app_update
        }

        override fun initView(rootView: View)
        {
            super.initView(rootView)
            rootView.findViewById<TextView>(R.id.tvContent).text = this.content
            rootView.findViewById<TextView>(R.id.tvVersion).text = "v$newlyVersion"
            rootView.findViewById<TextView>(R.id.btnUpdate).setOnClickListener({
                // Dismissing comes first, so the popup is already closing when confirmUpdate runs.
                dismiss()
                confirmUpdate()
            })
            rootView.findViewById<TextView>(R.id.btnCancel).setOnClickListener({
                dismiss()
            })
        }
}
