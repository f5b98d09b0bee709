/*
 * Provides a share popup with close and share buttons. Pressing share dismisses the popup, builds
 * a share request with ShareUtils and posts it to an internal MutableLiveData. Callers observe the
 * read-only shareLiveData to receive each request.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dortavia.tourists.R
import com.dortavia.tourists.utils.ShareUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

class OrderShareDialog(
    activity: Activity
) : BasePopWindow(activity, 0.86f, -1f) {

    /**
     * Created lazily on first use; it holds the most recent share request.
     */
    private val liveData by lazy {
        MutableLiveData<SendMessageToWX.Req>()
    }

    /**
     * Exposed as LiveData so observers can read requests but cannot post them.
     */
    val shareLiveData: LiveData<SendMessageToWX.Req>
        get() = liveData


    override fun initView(rootView: View) {
        super.initView(rootView)
        rootView.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
        rootView.findViewById<ImageView>(R.id.btnShare).setOnClickListener {
            dismiss()
            // Posting through value requires the main thread, which holds here because this runs
            // in a click listener.
            liveData.value = ShareUtils.getShareOrderReq(activity)
        }
    }

    override fun getContentViewRes(): Int = R.layout.dialog_order_share
}
