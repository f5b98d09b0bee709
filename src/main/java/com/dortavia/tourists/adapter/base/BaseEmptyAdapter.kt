/*
 * Shows one placeholder row when the entity list is empty and defers to BaseAdapter otherwise.
 * getItemCount reports 1 for an empty list, onGetItemViewType marks that row TYPE_EMPTY,
 * onCreateViewHolder inflates emptyLayoutRes into the inner ViewHolder, and onBindViewHolder fills
 * in its text and icon. Subclasses customise the row by overriding emptyClick, emptyIcon,
 * emptyLayoutRes and getEmptyString.
 */
package com.dortavia.tourists.adapter.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dortavia.tourists.R

/**
 * 带空数据界面的适配器
 *
 */
open class BaseEmptyAdapter<T, VH : BaseViewHolder> : BaseAdapter<T, VH> {

    constructor(mContext: Context) : super(mContext)

    constructor(mContext: Context, itemClickListener: BaseAdapter.ItemClickListener?) : super(mContext, itemClickListener)

    /**
     * Read once in ViewHolder's init, so the empty row is clickable only if this is non-null when
     * that holder is created.
     */
    protected open val emptyClick: (() -> Unit)? = null
    /**
     * Only values above zero are applied, so the default -1 keeps whatever image the layout
     * defines.
     */
    protected open val emptyIcon: Int = -1
    protected open val emptyLayoutRes: Int = R.layout.list_view_default_empty

    companion object {
        /**
         * Any view type a subclass returns must differ from this value, or its rows would be
         * inflated as the empty layout.
         */
        const val TYPE_EMPTY = 4096
    }

    override fun onGetItemViewType(position: Int): Int {
        // Every position gets TYPE_EMPTY while the list is empty, which here is only the single
        // placeholder position.
        return if (entities.isEmpty()) {
            TYPE_EMPTY
        } else {
            super.onGetItemViewType(position)
        }
    }

    override fun getItemCount(): Int {
        val itemCount = super.getItemCount()
        // For example, 0 entities gives 1 (the placeholder) and 3 entities gives 3.
        return if (itemCount == 0) 1 else itemCount
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == TYPE_EMPTY) {
            return ViewHolder(inflater.inflate(emptyLayoutRes, viewGroup, false))
        }
        return super.onCreateViewHolder(viewGroup, viewType)
    }

    override fun onBindViewHolder(vh: BaseViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_EMPTY) {
            (vh as? BaseEmptyAdapter<*, *>.ViewHolder)?.apply {
                // The views are nullable, so a custom empty layout may leave out tv_empty or
                // iv_empty and the matching step is skipped.
                tvEmpty?.text = getEmptyString()
                if (emptyIcon > 0) {
                    ivEmpty?.setImageResource(emptyIcon)
                }
            }
        } else {
            super.onBindViewHolder(vh, position)
        }
    }

    protected open fun getEmptyString(): String = mContext.getString(R.string.list_empty)

    inner class ViewHolder(itemView: View) : BaseViewHolder(mContext, itemView) {

        // findViewById returns null when the inflated layout has no view with this id.
        val tvEmpty: TextView? = itemView.findViewById(R.id.tv_empty)
        val ivEmpty: ImageView? = itemView.findViewById(R.id.iv_empty)
        init {
            emptyClick?.let { emptyClick ->
                itemView.setOnClickListener {
                    emptyClick.invoke()
                }
            }
        }
    }
}
