/*
 * Binds each City to the list_city_all row, showing only cityName in tv1 with no search
 * highlighting.
 */
package com.dortavia.tourists.activity.city

import android.content.Context
import android.widget.TextView
import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.repository.bean.City

class CityPinAdapter(context: Context, itemClickListener: ItemClickListener) : BaseAdapter<City, BaseViewHolder>(context, itemClickListener){
    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        // When getItem returns null, ?.run skips binding, so a recycled row keeps its old text.
        getItem(dataPosition)?.run {
            holder.itemView.findViewById<TextView>(R.id.tv1).text = cityName
        }
    }

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_city_all
    }

}
