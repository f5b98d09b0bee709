/*
 * Shows a popup as wide as the screen with report and cancel buttons. Report dismisses the popup
 * before calling onReport, and cancel only dismisses.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView

import com.dortavia.tourists.R

class KeeperMenuDialog(activity: Activity, private val onReport: () -> Unit) :
    BasePopWindow(activity, 1F, -1F) {

    /**
     * Focus and outside touch stay at the base defaults, which are both false.
     */
    override fun initView(rootView: View) {
        val btnReport = rootView.findViewById<TextView>(R.id.btnReport)
        btnReport.setOnClickListener {
            dismiss()
            onReport()
        }
        val btnCancel = rootView.findViewById<TextView>(R.id.btnCancel)
        btnCancel.setOnClickListener {
            dismiss()
        }
    }

    override fun getContentViewRes(): Int = R.layout.dialog_keeper_menu
}
