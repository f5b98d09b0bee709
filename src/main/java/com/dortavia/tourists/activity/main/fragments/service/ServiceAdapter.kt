/*
 * Adapter for the service grid. Every item uses list_all_service_label, and binding fills the
 * label from displayWithoutLine and shows the hot icon only when isHot is set.
 */
package com.dortavia.tourists.activity.main.fragments.service

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.repository.bean.KeeperService

class ServiceAdapter(context: Context, itemClickListener: BaseAdapter.ItemClickListener) :
    BaseAdapter<KeeperService, BaseViewHolder>(context, itemClickListener) {
    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_all_service_label
    }

    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        // A null item leaves the holder's views as they are.
        getItem(dataPosition)?.let {
            holder.itemView.findViewById<TextView>(R.id.tvServiceLabel).text =
                it.displayWithoutLine
            // GONE rather than INVISIBLE, so a label that is not hot reserves no space for the
            // icon.
            holder.itemView.findViewById<ImageView>(R.id.ivHot).visibility =
                if (it.isHot) View.VISIBLE else View.GONE
        }
    }
}
