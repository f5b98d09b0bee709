/*
 * Lets the user send one prepared WeChat SendMessageToWX.Req to a friend chat or to the timeline
 * through ShareUtils, or cancel; every button dismisses the popup.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dortavia.tourists.R
import com.dortavia.tourists.utils.ShareUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

class ShareDialog(activity: Activity, private val req: SendMessageToWX.Req) :
    BasePopWindow(activity, 1f, -1f) {

    override fun getContentViewRes(): Int = R.layout.dialog_share

    override fun initView(rootView: View) {
        super.initView(rootView)

        rootView.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        rootView.findViewById<TextView>(R.id.btnFriend).setOnClickListener {
            // Dismissal comes before the share call, and the request is passed on exactly as the
            // caller built it.
            dismiss()
            ShareUtils.shareToFriend(this.activity, req)
        }

        rootView.findViewById<TextView>(R.id.btnTimeline).setOnClickListener {
            dismiss()
            ShareUtils.shareToTimeline(this.activity, req)
        }
    }
}
