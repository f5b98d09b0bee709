/*
 * Shows City items in rows that all use item_select_city, putting each city's name into its
 * tv_text view; clicks go to the listener handed to BaseAdapter.
 */
package com.dortavia.tourists.activity.city

import android.content.Context
import android.widget.TextView

import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.repository.bean.City

class GridCityAdapter constructor(context: Context, itemClickListener: BaseAdapter.ItemClickListener) :
    BaseAdapter<City, BaseViewHolder>(
        context,
        itemClickListener
    ) {

    override fun onGetItemViewRes(viewType: Int): Int = R.layout.item_select_city

    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        // If getItem returns null the text is left unset, so a reused row keeps its earlier text.
        getItem(dataPosition)?.apply {
            holder.itemView.findViewById<TextView>(R.id.tv_text).text = cityName
        }
    }
}
