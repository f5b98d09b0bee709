/*
 * Shows a pop-up that lists report reasons from DictionaryUtils, lets the user pick one, and
 * passes the chosen AppDictionary to onReport. The inner adapter holds the selected index. Tapping
 * a row sets that index and redraws the list, and the report button reads it back. Each show()
 * clears the selection and the description-status text, which setDecsInputSuccess can fill in
 * later.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.repository.bean.AppDictionary
import com.dortavia.tourists.ui.widget.MaxHeightLinearLayout
import com.dortavia.tourists.utils.DictionaryUtils
import com.dortavia.tourists.utils.ToastUtils

class KeeperReportDialog(
    activity: Activity,
    private val onReport: (report: AppDictionary) -> Unit,
    private val onDecsClick: () -> Unit
) : BasePopWindow(activity, 1f, -1f) {

    /**
     * Built lazily on first use in initView, so the reason list is loaded once per dialog instance
     * and reused on every show.
     */
    private val reasonAdapter: ReportReasonAdapter by lazy {
        ReportReasonAdapter().apply {
            setEntities(DictionaryUtils.getReportReason())
        }
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // 处理投诉内容信息
        rootView.findViewById<RecyclerView>(R.id.rvReportReason).apply {
            adapter = reasonAdapter
            layoutManager = LinearLayoutManager(activity)
        }
        // 投诉取消按钮
        rootView.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
        // 投诉确认按钮
        rootView.findViewById<TextView>(R.id.btnReport).setOnClickListener {
            // selectIndex starts at -1 and show() resets it to -1. If the adapter returns no item
            // for the current index, the hint toast appears instead of the callback.
            val report = reasonAdapter.getItem(reasonAdapter.selectIndex)
            if (report != null) {
                // The dialog stays open after the callback; in this class only the cancel button
                // dismisses it.
                onReport.invoke(report)
            } else {
                ToastUtils.showShort(R.string.report_select_reason_hint)
            }
        }
        // Limits the report panel to 80% of screen height, e.g. a 2000 px screen gives a 1600 px
        // maximum.
        rootView.findViewById<MaxHeightLinearLayout>(R.id.groupReport).maxHeight =
            (ScreenUtils.getScreenHeight() * 0.8).toInt()
        // onDecsClick only notifies the owner; the description state is shown later through
        // setDecsInputSuccess.
        rootView.findViewById<LinearLayout>(R.id.btnDecs).setOnClickListener {
            onDecsClick.invoke()
        }
    }

    override fun show(view: View, gravity: Int) {
        super.show(view, gravity)
        // The reset runs after super.show so that reopening starts with no reason chosen. The
        // assignment goes through the setter, whose notifyDataSetChanged redraws every row as
        // unselected.
        reasonAdapter.selectIndex = -1
        // rootView can be null before the view is set up, which is why the ?. chain is used.
        rootView?.findViewById<TextView>(R.id.tvDecsStatus)?.text = ""
    }

    fun setDecsInputSuccess(hasInput: Boolean) {
        if (hasInput) {
            rootView?.findViewById<TextView>(R.id.tvDecsStatus)?.setText(R.string.report_decs_input_success)
        } else {
            rootView?.findViewById<TextView>(R.id.tvDecsStatus)?.text = ""
        }
    }

    override fun getContentViewRes(): Int = R.layout.dialog_keeper_report

    inner class ReportReasonAdapter :
        BaseAdapter<AppDictionary, BaseViewHolder>(this@KeeperReportDialog.activity) {

        /**
         * -1 means no row is selected. Each assignment refreshes the whole list, so the previous
         * row loses its highlight and the new one gains it.
         */
        var selectIndex: Int = -1
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onGetItemViewHolder(view: View, viewType: Int): BaseViewHolder {
            return ViewHolder(view)
        }

        override fun onGetItemViewRes(viewType: Int): Int {
            return R.layout.list_report_reason
        }

        override fun onBindItemHolder(
            holder: BaseViewHolder,
            dataPosition: Int,
            layoutPosition: Int
        ) {
            val report = this.getItem(dataPosition) ?: return
            holder.itemView.apply {
                findViewById<TextView>(R.id.tvReason).text = report.dictLabel
                // A row's look depends only on selectIndex. For example, with selectIndex 2, row
                // 2's text is marked selected and its icon is shown, while the other rows use
                // INVISIBLE, which keeps their space.
                findViewById<TextView>(R.id.tvReason).isSelected = selectIndex == dataPosition
                findViewById<ImageView>(R.id.ivStatus).visibility =
                    if (selectIndex == dataPosition) View.VISIBLE else View.INVISIBLE
            }

        }

        inner class ViewHolder(itemView: View) : BaseViewHolder(activity, itemView) {
            init {
                this.itemView.setOnClickListener {
                    // The layoutPosition stored here is compared with dataPosition in
                    // onBindItemHolder, so the two must match for the highlight to land on the
                    // tapped row.
                    selectIndex = layoutPosition
                }
            }
        }
    }
}
