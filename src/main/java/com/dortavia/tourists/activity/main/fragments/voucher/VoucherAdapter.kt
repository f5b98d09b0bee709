/*
 * Shows vouchers as a single-choice list. The chosen row is kept only as a layout position in
 * selectIndex, and every change to it redraws all rows. Binding fills each row's amount, title and
 * description, then marks the row and its use button as selected when the row's position equals
 * selectIndex. The use button sets or clears that index.
 */
package com.dortavia.tourists.activity.main.fragments.voucher

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.repository.bean.RedPacket
import java.math.BigDecimal

class VoucherAdapter(
    context: Context
) : BaseAdapter<RedPacket.Ticket, BaseViewHolder>(context) {

    /**
     * A value of -1 means no voucher is chosen. The setter redraws every row, so the old and the
     * new selected rows both update in one step.
     */
    var selectIndex: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onGetItemViewHolder(view: View, viewType: Int): BaseViewHolder =
        ViewHolder(view)

    override fun onBindItemHolder(
        holder: BaseViewHolder,
        dataPosition: Int,
        layoutPosition: Int
    ) {
        getItem(dataPosition)?.let {
            holder.itemView.findViewById<TextView>(R.id.tvVoucherAmount).text =
                BigDecimal(it.price).stripTrailingZeros().toPlainString()
            holder.itemView.findViewById<TextView>(R.id.tvTitle).text = it.name
            holder.itemView.findViewById<TextView>(R.id.tvDecs).text = it.getDesc(mContext)
        }
        // This compares the layout position, not the data position, because the click listener
        // stores a layout position.
        holder.itemView.isSelected = layoutPosition == selectIndex
        holder.itemView.findViewById<TextView>(R.id.btnUse).isSelected =
            layoutPosition == selectIndex
    }

    override fun onGetItemViewRes(viewType: Int): Int = R.layout.list_voucher

    inner class ViewHolder(view: View) : BaseViewHolder(mContext, view) {

        init {
            // Tapping the already selected voucher clears the selection
            itemView.findViewById<TextView>(R.id.btnUse).setOnClickListener {
                selectIndex = if (selectIndex != layoutPosition) layoutPosition else -1
            }
        }
    }
}
