/*
 * Binds AddressInfo entries into rows of the list_search_address layout by filling the name,
 * address and distance text views; the data list and click handling come from BaseAdapter.
 */
package com.dortavia.tourists.activity.main.address

import android.content.Context
import android.widget.TextView

import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder

class SearchAddressAdapter(
    context: Context,
    itemClickListener: BaseAdapter.ItemClickListener
) : BaseAdapter<AddressInfo, BaseViewHolder>(context, itemClickListener) {


    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        getItem(dataPosition)?.let {
            holder.itemView.findViewById<TextView>(R.id.tvName).text = it.title
            holder.itemView.findViewById<TextView>(R.id.tvAddress).text = it.address
            // An empty distance leaves the field blank instead of showing a bare "km"; a distance
            // of "1.2" shows as "1.2km".
            holder.itemView.findViewById<TextView>(R.id.tvDistance).text = if (it.distance.isEmpty()) "" else "${it.distance}km"

        }
    }

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_search_address
    }
}
