/*
 * Shows a list of picture file paths, loading each path into an image view. Each row's remove
 * button deletes that entry from the backing list, tells the owner through onPicRemove, then
 * redraws the whole list.
 */
package com.dortavia.tourists.activity.keeper.report

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.utils.ImageLoadUtils

class ReportPicAdapter(context: Context, private val onPicRemove: () -> Unit) : BaseAdapter<String, BaseViewHolder>(context) {


    override fun onGetItemViewHolder(itemView: View, viewType: Int): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindItemHolder(
        holder: BaseViewHolder,
        dataPosition: Int,
        layoutPosition: Int
    ) {
        // A null item loads nothing into the row.
        getItem(dataPosition)?.let { url ->
            ImageLoadUtils.loadFile(mContext, url, holder.itemView.findViewById<ImageView>(R.id.ivPic))
        }
    }

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_report_pic
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(mContext, itemView) {

        init {
            itemView.findViewById<ImageView>(R.id.btnRemove).setOnClickListener {
                // The callback runs after the removal, so the owner sees the reduced count, and
                // notifyDataSetChanged then rebinds every row.
                entities.removeAt(layoutPosition)
                onPicRemove()
                notifyDataSetChanged()
            }

        }

    }

}
