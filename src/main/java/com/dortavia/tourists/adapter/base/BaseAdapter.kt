/*
 * RecyclerView adapter that shows header views, then a list of entities, then footer views. Layout
 * positions map to data positions by subtracting the header count. Headers and footers live in
 * SparseArrays keyed by view types taken from two separate counters. Any view type in neither
 * array counts as an item type. Subclasses supply item layouts, types, holders and binding through
 * the open hooks. Each item view is tagged with its holder so that one click listener can turn a
 * layout position back into a data index.
 */
package com.dortavia.tourists.adapter.base

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import java.text.DecimalFormat
import java.util.ArrayList

open class BaseAdapter<T, VH : BaseViewHolder> @JvmOverloads constructor(
    val mContext: Context,
    protected val itemClickListener: ItemClickListener? = null
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Two-decimal formatter for subclasses, e.g. 3.5 becomes "3.50".
     */
    protected val defaultDF by lazy { DecimalFormat("0.00") }

    /**
     * Each added header takes the next type from 0x010000 (then 0x010001, and so on), and footers
     * count up from 0x020000. Item types must stay clear of these keys.
     */
    private var headerTypeStart = 0x010000
    private var footerTypeStart = 0x020000

    /**
     * The backing list itself, not a copy, so it reflects later add and set calls.
     */
    val entities: MutableList<T> = ArrayList()

    protected val inflater = LayoutInflater.from(mContext)

    private val headerItem = SparseArray<View>()
    private val footerItem = SparseArray<View>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder {
        val itemView = getItemView(viewGroup, viewType)
        // With two headers, a click at layout position 5 reports data index 3. The holder is read
        // from the view tag set below.
        if (itemClickListener != null && isItemType(viewType)) {
            itemView.setOnClickListener {
                val holder = it.tag as RecyclerView.ViewHolder
                itemClickListener.onItemClick(it, holder.layoutPosition - headerItem.size())
            }
        }
        if (isItemType(viewType)) {
            // A holder from the subclass is used when given; otherwise the plain BaseViewHolder
            // below is used.
            val holder = onGetItemViewHolder(itemView, viewType)
            if (holder != null) {
                if (isItemType(viewType)) {
                    itemView.tag = holder
                }
                return holder
            }
        }
        val holder = BaseViewHolder(mContext, itemView)
        if (isItemType(viewType)) {
            itemView.tag = holder
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        val viewType: Int
        // Example: 1 header, 3 entities, 2 footers gives itemCount 6. Position 0 is the header key
        // and positions 1 to 3 are items. Position 4 gives footerItem.keyAt(2 - (6 - 4)) =
        // keyAt(0), and position 5 gives keyAt(1).
        if (position < headerItem.size()) {
            viewType = headerItem.keyAt(position)
        } else if (position < itemCount - footerItem.size()) {
            viewType = onGetItemViewType(position)
        } else {
            viewType = footerItem.keyAt(footerItem.size() - (itemCount - position))
        }
        return viewType
    }

    private fun isItemType(viewType: Int): Boolean {
        return headerItem.indexOfKey(viewType) < 0 && footerItem.indexOfKey(viewType) < 0
    }

    override fun onBindViewHolder(vh: BaseViewHolder, position: Int) {
        if (position < headerItem.size()) {
            onBindHeaderHolder(vh, position)
        } else if (position < itemCount - footerItem.size()) {
            // Items get both the data position (header count removed) and the raw layout position.
            onBindItemHolder(vh as VH, position - headerItem.size(), position)
        } else {
            onBindFooterHolder(vh, position)
        }
    }

    private fun getItemView(group: ViewGroup, viewType: Int): View {
        // Headers and footers return the stored View itself, so each is never inflated again.
        if (headerItem.indexOfKey(viewType) >= 0) {
            return headerItem[viewType]
        } else if (footerItem.indexOfKey(viewType) >= 0) {
            return footerItem[viewType]
        } else {
            val res = onGetItemViewRes(viewType)
            // Layout ids of 0 or less fall back to onGetItemView.
            return if (res > 0) {
                inflater.inflate(res, group, false)
            } else {
                onGetItemView(group, viewType)
            }
        }
    }

    /**
     * 未通过onGetItemViewRes提供布局时调用，子类需重写此方法
     * */
    protected open fun onGetItemView(group: ViewGroup, viewType: Int): View {
        throw IllegalArgumentException("you mus implement method onGetItemView()")
    }

    override fun getItemCount(): Int {
        return headerItem.size() + footerItem.size() + entities.size
    }

    fun addHeaderView(view: View) {
        headerItem.put(headerTypeStart++, view)
        notifyDataSetChanged()
    }

    /**
     * Unlike addHeaderView(View), this does not notify the adapter. It returns the inflated view
     * so the caller can fill it.
     */
    fun addHeaderView(@LayoutRes layoutRes: Int, parent: RecyclerView): View {
        val view = inflater.inflate(layoutRes, parent, false)
        headerItem.put(headerTypeStart++, view)
        return view
    }

    fun addFooterView(view: View) {
        footerItem.put(footerTypeStart++, view)
        notifyDataSetChanged()
    }

    fun addFooterView(@LayoutRes layoutRes: Int, parent: RecyclerView): View {
        val view = inflater.inflate(layoutRes, parent, false)
        footerItem.put(footerTypeStart++, view)
        return view
    }

    /**
     * The type counters are not reset, so views added later still get fresh types.
     */
    fun clearFooterView() {
        footerItem.clear()
        notifyDataSetChanged()
    }

    fun clearHeaderView() {
        headerItem.clear()
        notifyDataSetChanged()
    }

    /**
     * A null list changes nothing; otherwise the items are appended and the whole adapter is
     * refreshed.
     */
    fun addEntities(datas: List<T>?) {
        datas?.let {
            entities.addAll(it)
            notifyDataSetChanged()
        }
    }

    /**
     * Replaces all entities with a non-null list, or empties them on null, then refreshes.
     */
    open fun setEntities(datas: List<T>?) {
        if (datas != null) {
            entities.clear()
            entities.addAll(datas)
            if (datas == null) {
                entities.clear()
            }
        } else {
            entities.clear()
        }
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T? {
        // Takes a data position; anything outside entities gives null.
        return if (position in entities.indices) {
            entities[position]
        } else {
            null
        }
    }

    fun getItemForLayoutPosition(layoutPosition: Int): T? {
        // With 2 headers and 3 entities, layout positions 2 to 4 map to items 0 to 2; headers and
        // footers give null.
        return if (layoutPosition >= headerItem.size() && layoutPosition < headerItem.size() + entities.size) {
            getItem(layoutPosition - headerItem.size())
        } else {
            null
        }
    }

    protected open fun onBindHeaderHolder(holder: RecyclerView.ViewHolder?, layoutPosition: Int) {
    }

    protected open fun onBindFooterHolder(holder: RecyclerView.ViewHolder?, layoutPosition: Int) {
    }

    protected open fun onBindItemHolder(holder: VH, dataPosition: Int, layoutPosition: Int) {
    }

    interface ItemClickListener {
        /**
         * dataPos already has the header count removed.
         */
        fun onItemClick(itemView: View, dataPos: Int)
    }

    /**
     * 通过viewType获取ViewHolder
     * 返回null时使用默认的BaseViewHolder
     */
    protected open fun onGetItemViewHolder(view: View, viewType: Int): VH? {
        return null
    }

    /**
     * 通过viewType获得Item布局id
     * 返回值不大于0时改用onGetItemView创建item
     */
    protected open fun onGetItemViewRes(viewType: Int): Int {
        return -1
    }

    /**
     * 通过position获取ViewType
     * */
    protected open fun onGetItemViewType(position: Int): Int {
        // Receives the layout position, headers included. The default 0 gives every item one type,
        // which never equals a header or footer key.
        return 0
    }

}
