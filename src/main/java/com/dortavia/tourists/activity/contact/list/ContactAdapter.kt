/*
 * Shows each contact as a swipeable row whose text is the phone number, with a remove button
 * revealed by swiping. Binding hands each row's SwipeRevealLayout to one shared ViewBinderHelper
 * keyed by contact id. Click listeners are set once per holder and look the item up at click time,
 * closing the row before calling the remove or item-click callback.
 */
package com.dortavia.tourists.activity.contact.list

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseEmptyAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.repository.bean.ContactPerson

class ContactAdapter(context: Context,
                     private val onItemClick: (ContactPerson) -> Unit,
                     private val onRemove: (ContactPerson) -> Unit) : BaseEmptyAdapter<ContactPerson, BaseViewHolder>(context) {

    /**
     * Shared by all rows. With open-only-one set, opening one row closes any row that is already
     * open.
     */
    private val helper by lazy {
        ViewBinderHelper().apply {
            setOpenOnlyOne(true)
        }
    }

    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        getItem(dataPosition)?.run {
            holder.itemView
                .findViewById<TextView>(R.id.tvContactPerson)
                .text = phone

            // Keyed by id so that a recycled view shows the swipe state of the contact it now
            // holds, not that of the previous one.
            helper.bind(holder.itemView.findViewById<SwipeRevealLayout>(R.id.srlContact), id)
        }
    }

    override fun onGetItemViewHolder(view: View, viewType: Int): BaseViewHolder {
        return ViewHolder(view)
    }

    private val emptyString = mContext.getString(R.string.contact_person_empty)
    override fun getEmptyString(): String {
        return emptyString
    }

    override val emptyIcon = R.mipmap.ic_contact_person_empty

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_contact_person
    }

    inner class ViewHolder(view: View) : BaseViewHolder(mContext, view) {
        init {
            itemView.findViewById<TextView>(R.id.btnRemove).setOnClickListener {
                itemView.findViewById<SwipeRevealLayout>(R.id.srlContact).close(true)
                // The position is read when the click happens, because the holder is created once
                // and then rebound to other items.
                getItem(layoutPosition)?.let(onRemove)
            }
            itemView.findViewById<LinearLayout>(R.id.groupContact).setOnClickListener {
                itemView.findViewById<SwipeRevealLayout>(R.id.srlContact).close(true)
                getItem(layoutPosition)?.let(onItemClick)
            }
        }
    }
}
