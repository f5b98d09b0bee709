/*
 * Shows the matched keepers as a list of fixed-width cards, one of which is marked selected.
 * `selectIndex` is shared between binding and the click handler, and it starts at 0, so the first
 * card starts out selected. Tapping a card moves the selection, redraws every row and passes that
 * keeper to `onKeeperChange`. Tapping a card's avatar opens that keeper's detail screen.
 */
package com.dortavia.tourists.activity.main.fragments.select

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.keeper.HouseKeeperDetailActivity
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.repository.bean.MatchKeeper
import com.dortavia.tourists.utils.ImageLoadUtils
import com.dortavia.tourists.utils.ServiceUnitUtils

/**
 * 呼叫管家列表
 */
class CallHouseKeeperAdapter(
    context: Context,
    val onKeeperChange: (MatchKeeper) -> Unit
) : BaseAdapter<MatchKeeper, BaseViewHolder>(context) {
    /**
     * 选中位置
     */
    private var selectIndex = 0

    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        // The selected look comes from the view's selected state, which only the row at
        // `selectIndex` gets.
        holder.itemView.isSelected = selectIndex == dataPosition
        getItem(dataPosition)?.also {
            val icon = holder.itemView.findViewById<ImageView>(R.id.ivKeeperAvatar)
            ImageLoadUtils.loadCenterCropHttpUrl(mContext, it.headUrl, icon)
            holder.itemView.findViewById<TextView>(R.id.tvKeeperName).text = it.keeperName
            val rb = holder.itemView.findViewById<RatingBar>(R.id.rbKeeper)
            // An empty or non-numeric score shows 0 stars, while `tvGrade` still shows the raw
            // text.
            rb.rating = it.keeperScore.toFloatOrNull() ?: 0f
            holder.itemView.findViewById<TextView>(R.id.tvGrade).text = it.keeperScore
            holder.itemView.findViewById<TextView>(R.id.tvDistance).text =
                mContext.getString(R.string.keeper_distance, it.distance)
            holder.itemView.findViewById<TextView>(R.id.tvServiceCount).text =
                mContext.getString(R.string.keeper_service_total, it.keeperOrderNum)
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = it.servicePrice
            // The unit label depends on the same three input flags that `KeeperSelectVM.getPrice`
            // checks.
            holder.itemView.findViewById<TextView>(R.id.tvUnit).text =
                ServiceUnitUtils.getServiceUnit(mContext, it.needInputTime(), it.needInputPersonForPrice(), it.needInputTimes())
        }
    }

    override fun onGetItemViewRes(viewType: Int) = R.layout.list_call_house_keeper

    override fun onGetItemViewHolder(view: View, viewType: Int): BaseViewHolder = ViewHolder(view)

    inner class ViewHolder(view: View) : BaseViewHolder(mContext, view) {
        init {
            itemView.setOnClickListener {
                // Taps with no item at that position are ignored; otherwise this position becomes
                // the new selection.
                getItem(layoutPosition)?.also {
                    selectIndex = layoutPosition
                    // Every row is rebound, so the previously selected row loses its selected
                    // state.
                    notifyDataSetChanged()
                    onKeeperChange.invoke(it)
                }
            }
            itemView.findViewById<ImageView>(R.id.ivKeeperAvatar).setOnClickListener {
                getItem(layoutPosition)?.also {
                    // An avatar whose keeper has no `keeperId` does nothing when tapped.
                    it.keeperId?.also { id ->
                        HouseKeeperDetailActivity.open(mContext, id)
                    }
                }
            }
            // `itemWidth` is computed once, on first use; for example, with a 1080 px screen and
            // 72 dp = 216 px, the width is (1080 − 216) / 2.2 ≈ 392 px, so about 2.2 cards fit in
            // the remaining width.
            itemView.layoutParams.width = itemWidth
        }
    }

    /**
     * 宽度
     */
    private val itemWidth by lazy {
        ((ScreenUtils.getScreenWidth()
            - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72f, mContext.resources.displayMetrics)) / 2.2).toInt()
    }
}
