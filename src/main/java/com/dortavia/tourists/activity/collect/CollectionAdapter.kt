/*
 * Renders collected entries as swipe-to-reveal rows, each showing an avatar, name, score bar,
 * score text, service count and a horizontal strip of service labels. onBindItemHolder fills a row
 * from its JYCollection, while each ViewHolder wires its label list and click handlers once, when
 * it is created. A tap on the row or on the revealed remove button first closes the swipe, then
 * hands the entry to onItemClick or onRemove.
 */
package com.dortavia.tourists.activity.collect

import android.content.Context
import android.view.View
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.repository.bean.JYCollection
import com.dortavia.tourists.ui.decorator.LinearDecorator
import com.dortavia.tourists.utils.ImageLoadUtils

class CollectionAdapter(
    context: Context,
    private val onItemClick: (JYCollection) -> Unit,
    private val onRemove: (JYCollection) -> Unit
) : BaseAdapter<JYCollection, CollectionAdapter.ViewHolder>(context) {

    /**
     * One helper is shared by all rows; setOpenOnlyOne(true) means opening one row's swipe closes
     * any other open row.
     */
    private val helper by lazy { ViewBinderHelper().apply { setOpenOnlyOne(true) } }

    override fun onGetItemViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindItemHolder(holder: ViewHolder, dataPosition: Int, layoutPosition: Int) {
        // When getItem yields null for this position, the row is left as it was.
        getItem(dataPosition)?.apply {
            ImageLoadUtils.loadCircleCenterCropHttpUrl(
                mContext,
                headUrl,
                holder.itemView.findViewById(R.id.ivKeeperAvatar),
                R.mipmap.ic_avatar_default
            )
            holder.itemView.findViewById<TextView>(R.id.tvKeeperName).apply {
                text = realName
            }
            holder.itemView.findViewById<RatingBar>(R.id.rbKeeper).apply {
                // A score string such as "4.5" gives 4.5 stars, while a null or non-numeric score
                // falls back to 0 stars instead of throwing.
                rating = servicesScore?.toFloatOrNull() ?: 0f
            }
            holder.itemView.findViewById<TextView>(R.id.tvGrade).apply {
                text = servicesScore
            }
            holder.itemView.findViewById<TextView>(R.id.serviceCount).apply {
                // A null count is shown as "0" in the formatted text.
                text = mContext.getString(R.string.keeper_service_total, servicePersonNum ?: "0")
            }

            // Each holder owns its label adapter, so rebinding replaces the labels left behind by
            // the entry the holder showed before.
            holder.adapter.setEntities(serviceList)

            // Binding by entry id lets the helper keep each entry's open or closed swipe state
            // when holders are recycled.
            helper.bind(holder.itemView.findViewById(R.id.srlContact), id)
        }
    }

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_collection
    }

    inner class ViewHolder(view: View) : BaseViewHolder(mContext, view) {
        val adapter by lazy { ServiceLabelAdapter() }

        /**
         * Runs once per holder, so the click handlers look up the entry at click time through
         * layoutPosition instead of capturing one.
         */
        init {
            itemView.findViewById<RecyclerView>(R.id.rvServiceLabel).adapter = adapter
            itemView.findViewById<RecyclerView>(R.id.rvServiceLabel).layoutManager =
                LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            itemView.findViewById<RecyclerView>(R.id.rvServiceLabel).addItemDecoration(
                LinearDecorator(mContext, 5f)
            )
            // The swipe closes before the callback, and no callback runs when no entry exists at
            // that position.
            itemView.findViewById<TextView>(R.id.btnRemove).setOnClickListener {
                itemView.findViewById<SwipeRevealLayout>(R.id.srlContact).close(true)
                getItem(layoutPosition)?.apply(onRemove::invoke)
            }
            itemView.findViewById<ConstraintLayout>(R.id.groupCollection).setOnClickListener {
                itemView.findViewById<SwipeRevealLayout>(R.id.srlContact).close(true)
                getItem(layoutPosition)?.apply(onItemClick::invoke)
            }
        }
    }

    /**
     * Each label string is written into tvLabel; a null item leaves the view unchanged.
     */
    inner class ServiceLabelAdapter : BaseAdapter<String, BaseViewHolder>(mContext) {
        override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
            getItem(dataPosition)?.let { item ->
                holder.itemView.findViewById<TextView>(R.id.tvLabel).apply {
                    text = item
                }
            }
        }

        override fun onGetItemViewRes(viewType: Int): Int {
            return R.layout.list_keeper_service_label
        }
    }
}
