/*
 * Lists KeeperServiceDetail items as list_keeper_service rows showing title, price and a unit
 * label that ServiceUnitUtils builds from the service's input needs. When isForSelect is set, each
 * ViewHolder also tints the price yellow and turns a tap into a single-selection toggle.
 * selectIndex stores the tapped layout position, or -1 when nothing is selected. Rebinding then
 * shows the bgSelect marker only on that row.
 */
package com.dortavia.tourists.activity.keeper

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.repository.bean.KeeperServiceDetail
import com.dortavia.tourists.utils.ServiceUnitUtils

class KeeperServiceAdapter(context: Context,private val isForSelect:Boolean = false,itemClickListener: BaseAdapter.ItemClickListener? =null): BaseAdapter<KeeperServiceDetail,BaseViewHolder>(context,itemClickListener){
    /**
     * -1 means no row is selected, and only the row tap listener changes the value.
     */
    var selectIndex :Int = -1
        private set
    override fun onGetItemViewHolder(view: View, viewType: Int): BaseViewHolder {
        return ViewHolder(view)
    }
    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_keeper_service
    }

    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        val keeperServiceDetail = getItem(dataPosition)?:return
        holder.itemView.let {
            // The check compares against layoutPosition, which is the same position the tap
            // listener stores.
            it.findViewById<ImageView>(R.id.bgSelect).visibility = if(selectIndex == layoutPosition)  View.VISIBLE else View.GONE
            it.findViewById<TextView>(R.id.tvServiceName).text = keeperServiceDetail.serviceTitle
            it.findViewById<TextView>(R.id.tvPrice).text = keeperServiceDetail.servicePrice
            it.findViewById<TextView>(R.id.tvUnit).text = ServiceUnitUtils.getServiceUnit(mContext,keeperServiceDetail.needInputTime(),keeperServiceDetail.needInputPersonForPrice(),keeperServiceDetail.needInputTimes())
        }
    }

    inner class ViewHolder(view: View):BaseViewHolder(mContext,view){
        init {
            // This runs once per created holder, so the colour and the listener stay with the view
            // when it is recycled.
            if(isForSelect){
                itemView.findViewById<TextView>(R.id.tvPrice).setTextColor(ContextCompat.getColor(mContext,R.color.text_yellow))
                itemView.setOnClickListener {
                    // Tapping the selected row again clears it: with 3 selected, tapping 3 gives
                    // -1 and tapping 5 gives 5. notifyDataSetChanged then rebinds every row so
                    // that the old marker hides.
                    selectIndex = if(selectIndex == layoutPosition) -1 else layoutPosition
                    notifyDataSetChanged()
                }
            }
        }
    }


}
