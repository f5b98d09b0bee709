/*
 * Binds tourist entries to list rows and keeps a multi-selection as a list of row positions.
 * Tapping a row toggles its position in selectIndex and redraws all rows so the tick icon follows.
 * The edit button passes that row's item to the onEdit callback. Setting new entities empties the
 * selection, since the old positions could otherwise point at different items.
 */
package com.dortavia.tourists.activity.main.tourist

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.repository.bean.TouristInfo

class TouristAdapter(context: Context, private val onEdit: (TouristInfo.Info) -> Unit) :
    BaseAdapter<TouristInfo.Info, BaseViewHolder>(context) {

    override fun onGetItemViewHolder(view: View, viewType: Int): BaseViewHolder {
        return ViewHolder(view)
    }

    /**
     * Positions of ticked rows in tap order; the list screen reads this to build its result.
     */
    val selectIndex = arrayListOf<Int>()

    override fun setEntities(entities: List<TouristInfo.Info>?) {
        super.setEntities(entities)
        selectIndex.clear()
    }

    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        getItem(dataPosition)?.let { data ->
            with(holder.itemView) {
                // The tick comes from whether this position is stored in selectIndex, not from the
                // item itself.
                findViewById<ImageView>(R.id.ivSelect).isSelected = selectIndex.contains(dataPosition)
                findViewById<TextView>(R.id.tvName).text = data.name
                findViewById<TextView>(R.id.tvBirthday).text = data.getSexAndExpireLabel(mContext)
                findViewById<TextView>(R.id.tvPagerNumber).text = data.formatIdCard
            }
        }
    }

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_tourist
    }

    inner class ViewHolder(view: View) : BaseViewHolder(mContext, view) {
        init {
            itemView.setOnClickListener {
                if (selectIndex.contains(layoutPosition)) {
                    selectIndex.remove(layoutPosition)
                } else {
                    selectIndex.add(layoutPosition)
                }
                // Redraws every row, not only the tapped one.
                notifyDataSetChanged()
            }
            itemView.findViewById<View>(R.id.btnEdit).setOnClickListener {
                getItem(layoutPosition)?.let { onEdit.invoke(it) }
            }
        }
    }
}
