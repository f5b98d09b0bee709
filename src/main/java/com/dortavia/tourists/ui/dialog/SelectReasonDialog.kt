/*
 * A popup that lists reasons from a dictionary list, lets the user mark one, and passes the marked
 * reason to onConfirm. Tapping a row stores its position in the adapter's selectIndex, whose
 * setter rebinds every row so that only that row shows as selected. Confirming with nothing marked
 * shows the noneSelectHint toast and keeps the popup open. Otherwise it calls onConfirm with the
 * item and dismisses.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.repository.bean.AppDictionary
import com.dortavia.tourists.utils.ToastUtils

class SelectReasonDialog(
    activity: Activity,
    reasons: List<AppDictionary>?,
    private val titleRes: Int,
    private val noneSelectHint: Int,
    private val onConfirm: (reason: AppDictionary) -> Unit
) : BasePopWindow(activity, 1.0f, -1.0f) {

    /**
     * Lazy so that the listener can refer back to reasonAdapter; a click can only happen after the
     * adapter exists.
     */
    private val reasonAdapter: ReasonAdapter by lazy {
        ReasonAdapter(object : BaseAdapter.ItemClickListener {
            override fun onItemClick(itemView: View, dataPos: Int) {
                reasonAdapter.selectIndex = dataPos
            }

        }).apply {
            setEntities(reasons)
        }
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        rootView.findViewById<TextView>(R.id.tvTitle).setText(titleRes)
        rootView.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
        rootView.findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // A selectIndex of -1, the initial value, means nothing has been picked yet.
            if (reasonAdapter.selectIndex < 0) {
                ToastUtils.showShort(noneSelectHint)
                return@setOnClickListener
            }

            // If getItem returns null for the index, onConfirm is skipped but the popup still
            // closes.
            reasonAdapter.getItem(reasonAdapter.selectIndex)?.let(onConfirm)
            dismiss()
        }


        rootView.findViewById<RecyclerView>(R.id.rvReasons).run {

            layoutManager = LinearLayoutManager(activity)

            adapter = reasonAdapter
        }
    }

    override fun getContentViewRes(): Int = R.layout.dialog_select_reason


    private inner class ReasonAdapter(clickListener: BaseAdapter.ItemClickListener) :
        BaseAdapter<AppDictionary, BaseViewHolder>(
            activity,
            clickListener
        ) {

        var selectIndex: Int = -1
            set(value) {
                field = value
                // A full refresh clears the selected state of the previous row as well as setting
                // it on the new one.
                notifyDataSetChanged()
            }

        override fun onBindItemHolder(
            holder: BaseViewHolder,
            dataPosition: Int,
            layoutPosition: Int
        ) {
            getItem(dataPosition)?.let { reason ->
                holder.itemView.findViewById<TextView>(R.id.tvReason).run {
                    text = reason.dictLabel
                    // Only the row whose position equals selectIndex is marked selected, so every
                    // other row is reset when it is rebound.
                    setSelected(dataPosition == selectIndex)
                }
            }
        }

        override fun onGetItemViewRes(viewType: Int): Int {

            return R.layout.list_reason
        }
    }
}
