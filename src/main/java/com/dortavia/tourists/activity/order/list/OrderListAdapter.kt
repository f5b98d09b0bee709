/*
 * Fills each order list row with the order's tags, service title, status, keeper avatar and name,
 * amount, up to two action buttons and a countdown. A full bind sets every field and then the
 * countdown. A bind with non-empty payloads redraws only the countdown, so a caller can tick the
 * timer by notifying items with any payload. Button taps pass the view, the order and the button's
 * label to onBtnClick. Avatar and name taps open the keeper detail screen when the order has a
 * non-empty merchant id.
 */
package com.dortavia.tourists.activity.order.list

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dortavia.tourists.R
import com.dortavia.tourists.activity.keeper.HouseKeeperDetailActivity
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.repository.bean.Order
import com.dortavia.tourists.utils.ImageLoadUtils
import com.dortavia.tourists.utils.OrderStatus

/**
 * Both action buttons share one listener, so onBtnClick's String argument, the tapped button's
 * label, is how the caller tells the actions apart.
 */
class OrderListAdapter(
    context: Context,
    itemClickListener: BaseAdapter.ItemClickListener,
    val onBtnClick: (View, Order?, String) -> Unit
) : BaseAdapter<Order, BaseViewHolder>(context, itemClickListener) {
    override fun onGetItemViewRes(viewType: Int): Int = R.layout.list_order

    override fun onGetItemViewHolder(view: View, viewType: Int): BaseViewHolder = ViewHolder(view)

    /**
     * If getItem returns null the apply block is skipped, and the recycled row keeps whatever it
     * showed before.
     */
    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        getItem(dataPosition)?.apply {
            holder.itemView.findViewById<TextView>(R.id.tvAppointTag).text = mContext.getString(if (isAppointOrder) R.string.appointment else R.string.right_now)
            holder.itemView.findViewById<TextView>(R.id.tvOnlineTag).text = mContext.getString(if (isOnlineOrder) R.string.order_service_online else R.string.order_service_offline)
            holder.itemView.findViewById<TextView>(R.id.tvServiceName).text = serviceTitle
            holder.itemView.findViewById<TextView>(R.id.tvStatus).text = OrderStatus.getStatusNameByCode(mContext, status)
            // The status text is disabled for finished orders and enabled otherwise.
            holder.itemView.findViewById<TextView>(R.id.tvStatus).isEnabled = !isFinishStatus
            ImageLoadUtils.loadCircleCenterCropHttpUrl(
                mContext, headUrl, holder.itemView.findViewById(R.id.ivKeeperAvatar), R.mipmap.ic_avatar_default
            )
            holder.itemView.findViewById<TextView>(R.id.tvKeeperName).text = buterName
            holder.itemView.findViewById<TextView>(R.id.tvOrderAmount).text = mContext.getString(R.string.rmb_amount, payAmount)
            // The pair holds the labels for the first and second buttons. A null or empty label
            // hides that button with GONE so it takes no space. For example, a pair of a label and
            // null shows only the first button.
            val btnGroup = OrderStatus.getListOperationBtn(mContext, status, isComment)
            if (btnGroup.first.isNullOrEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.btnFirst).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.btnFirst).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.btnFirst).text = btnGroup.first
            }
            if (btnGroup.second.isNullOrEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.btnSecond).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.btnSecond).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.btnSecond).text = btnGroup.second
            }
            // The countdown is drawn last through the same method the partial-refresh path uses,
            // so both paths render it identically.
            updateCountdown(holder, this)
        }
    }

    /**
     * Empty payloads mean a normal full bind. Any payload at all skips the full bind and only
     * redraws the countdown.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Partial refresh: only the countdown is updated
            updateCountdown(holder, getItem(position))
        }
    }

    /**
     * Both countdown views are hidden first so a recycled row cannot keep a timer from another
     * order. At most one is then shown. The timeout text appears when needCountdownForList holds
     * and isTimeoutForArrive is true. Otherwise the digits appear, from the timer getters when
     * isCountdownForTimer holds and from the countdown getters if not. If needCountdownForList is
     * false, both stay hidden.
     */
    private fun updateCountdown(holder: BaseViewHolder, order: Order?) {
        holder.apply {
            itemView.findViewById<LinearLayout>(R.id.groupCountdown).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvTimeout).visibility = View.GONE
            order?.apply {
                // The time is read once so the hour, minute and seconds are all computed from the
                // same instant.
                val now = System.currentTimeMillis()
                if (needCountdownForList(now)) {
                    if (isTimeoutForArrive) {
                        itemView.findViewById<TextView>(R.id.tvTimeout).visibility = View.VISIBLE
                    } else {
                        if (isCountdownForTimer) { //到服务时间
                            itemView.findViewById<LinearLayout>(R.id.groupCountdown).visibility = View.VISIBLE
                            val hour = order.getTimerHour(now)
                            // The hour just computed is passed into the minute getter.
                            val minute = order.getTimerMinute(hour, now)
                            val seconds = order.getTimerSecond(now)
                            // %02d pads to at least two digits, so 5 shows as "05", while 123
                            // hours shows in full as "123".
                            itemView.findViewById<TextView>(R.id.tvCountdownHour).text = String.format("%02d", hour)
                            itemView.findViewById<TextView>(R.id.tvCountdownMinute).text = String.format("%02d", minute)
                            itemView.findViewById<TextView>(R.id.tvCountdownSeconds).text = String.format("%02d", seconds)
                        } else { //需要到达
                            itemView.findViewById<LinearLayout>(R.id.groupCountdown).visibility = View.VISIBLE
                            val hour = order.getCountdownHour(now)
                            val minute = order.getCountdownMinute(hour, now)
                            val seconds = order.getCountdownSeconds(now)
                            itemView.findViewById<TextView>(R.id.tvCountdownHour).text = String.format("%02d", hour)
                            itemView.findViewById<TextView>(R.id.tvCountdownMinute).text = String.format("%02d", minute)
                            itemView.findViewById<TextView>(R.id.tvCountdownSeconds).text = String.format("%02d", seconds)
                        }
                    }
                }
            }
        }
    }

    /**
     * Listeners are attached once when the holder is created. Each looks up the order by
     * layoutPosition at click time, so it follows the row through recycling.
     */
    inner class ViewHolder(view: View) : BaseViewHolder(mContext, view) {
        init {
            val onClickListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The label is read from the tapped view's text at click time, so it matches
                    // whatever text the last bind set.
                    onBtnClick.invoke(v!!, getItem(layoutPosition), (v as? TextView)?.text.toString())
                }
            }
            itemView.findViewById<View>(R.id.btnFirst).setOnClickListener(onClickListener)
            itemView.findViewById<View>(R.id.btnSecond).setOnClickListener(onClickListener)
            itemView.findViewById<View>(R.id.ivKeeperAvatar).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    getItem(layoutPosition)?.apply {
                        // A null or empty merchantId makes the tap do nothing.
                        merchantId?.takeIf { it.isNotEmpty() }?.apply {
                            HouseKeeperDetailActivity.open(mContext, this)
                        }
                    }
                }
            })
            itemView.findViewById<View>(R.id.tvKeeperName).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    getItem(layoutPosition)?.apply {
                        merchantId?.takeIf { it.isNotEmpty() }?.apply {
                            HouseKeeperDetailActivity.open(mContext, this)
                        }
                    }
                }
            })
        }

    }
}
