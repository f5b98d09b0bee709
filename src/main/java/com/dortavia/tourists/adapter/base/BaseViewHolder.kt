/*
 * A RecyclerView holder that finds child views of its item view by id and keeps each one found, so
 * a second lookup for the same id skips findViewById.
 */
package com.dortavia.tourists.adapter.base

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * 通用ViewHolder，按id缓存查找过的View
 */
open class BaseViewHolder(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    /**
     * 查找itemView中的View，找不到时抛出异常
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(@IdRes id: Int): T {
        // The first call for an id searches itemView and stores the result; later calls return the
        // stored view, cast unchecked to the caller's type.
        var view = views.get(id)
        if (view == null) {
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        return view as T
    }

    fun setText(@IdRes id: Int, text: CharSequence?) {
        getView<TextView>(id).text = text
    }
}
