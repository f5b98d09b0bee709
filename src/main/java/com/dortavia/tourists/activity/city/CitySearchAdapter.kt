/*
 * Binds City search results by splitting each cityName around the first occurrence of condition.
 * The part before the match goes in tv1, the match in tv2 and the rest in tv3. tv2, tv3 and v2 are
 * shown only for a match. With no match or an empty condition, those views are hidden and tv1
 * shows the full name.
 */
package com.dortavia.tourists.activity.city

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.repository.bean.City

class CitySearchAdapter(context: Context, itemClick: ItemClickListener
) : BaseAdapter<City, BaseViewHolder>(context, itemClick) {
    /**
     * When empty, no row is split.
     */
    var condition = "" //搜索条件

    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        getItem(dataPosition)?.run {
            // The check is case-sensitive, because contains and indexOf are called with their
            // default arguments.
            if (condition.isNotEmpty() && !cityName.isNullOrEmpty() && cityName!!.contains(condition)) {//有条件且名字里包含搜索词
                // For cityName "Newcastle" and condition "cast", matchStart is 3 and len is 4,
                // giving "New", "cast" and "le".
                val matchStart = cityName!!.indexOf(condition)
                val len = condition.length
                holder.itemView.findViewById<TextView>(R.id.tv1).text =
                    cityName!!.substring(0, matchStart)
                holder.itemView.findViewById<TextView>(R.id.tv2).text =
                    cityName!!.substring(matchStart, matchStart + len)
                holder.itemView.findViewById<TextView>(R.id.tv3).text =
                    cityName!!.substring(matchStart + len, cityName!!.length)
                holder.itemView.findViewById<TextView>(R.id.tv2).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv3).visibility = View.VISIBLE
                holder.itemView.findViewById<View>(R.id.v2).visibility = View.VISIBLE
            } else {
                // These views are hidden explicitly because a recycled holder may still show them
                // from an earlier match.
                holder.itemView.findViewById<TextView>(R.id.tv2).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv3).visibility = View.GONE
                holder.itemView.findViewById<View>(R.id.v2).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv1).text = cityName
            }
        }
    }

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_city_all
    }
}
