/*
 * Binds a list of image URLs to order-picture rows, loading each into the row's image view
 * center-cropped with rounded corners of 4.
 */
package com.dortavia.tourists.activity.order.detail.fragment

import android.content.Context
import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.utils.ImageLoadUtils

/**
 * 订单详情的订单图片适配器
 */
class OrderPicAdapter(context: Context, itemClickListener: BaseAdapter.ItemClickListener) : BaseAdapter<String,BaseViewHolder>(context, itemClickListener){
    override fun onGetItemViewRes(viewType: Int): Int  = R.layout.list_order_pic

    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        // Items that getItem returns as null are skipped, leaving that row's image untouched.
        getItem(dataPosition)?.let { ImageLoadUtils.loadCenterCropHttpUrl(mContext,it,holder.itemView.findViewById(R.id.ivOrderPic),roundedCorners = 4f) }
    }
}
