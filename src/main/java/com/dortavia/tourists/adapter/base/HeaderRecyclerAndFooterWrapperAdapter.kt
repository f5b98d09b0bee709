/*
 * Wraps another RecyclerView adapter and puts header rows in front of its items. Each header is
 * stored under its own view type together with one layout id and one data object. Positions below
 * the header count map to these headers; every later position is shifted down by that count before
 * it reaches the inner adapter. Subclasses bind headers in onBindHeaderHolder. When attached, the
 * adapter also makes headers span the whole row in grid and staggered grid layouts.
 */
package com.dortavia.tourists.adapter.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.collection.SparseArrayCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 给RecyclerView添加HeaderView的包装Adapter，内部列表由mInnerAdapter提供。
 * HeaderView按layoutId创建，绑定时把layoutId和设置的数据回传给onBindHeaderHolder。
 */
abstract class HeaderRecyclerAndFooterWrapperAdapter<VH : BaseViewHolder>(
    protected val mInnerAdapter: RecyclerView.Adapter<*>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Header view types are this base plus the header's index when added, e.g. the first
         * header gets 1000000 and the third 1000002; an inner view type equal to one of these
         * would be created as a header.
         */
        private const val BASE_ITEM_TYPE_HEADER = 1000000 //headerView的viewType基准值
    }

    /**
     * key是viewType，value是只有一项的 layoutId -> data
     */
    private val mHeaderDatas = SparseArrayCompat<SparseArrayCompat<Any>>()

    /**
     * Cast so the inner adapter's create and bind calls accept the plain RecyclerView.ViewHolder
     * this wrapper works with.
     */
    @Suppress("UNCHECKED_CAST")
    private val innerAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
        get() = mInnerAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

    val headerViewCount: Int
        get() = mHeaderDatas.size()

    /**
     * With 2 headers, positions 0 and 1 are headers and position 2 is inner item 0.
     */
    private fun isHeaderViewPos(position: Int): Boolean = position < headerViewCount

    private fun addHeaderView(layoutId: Int, data: Any) {
        val headerContainer = SparseArrayCompat<Any>()
        headerContainer.put(layoutId, data)
        // The key is the current size plus the base, so keys rise in insertion order;
        // SparseArrayCompat keeps keys sorted, so index i is always the i-th header added.
        mHeaderDatas.put(mHeaderDatas.size() + BASE_ITEM_TYPE_HEADER, headerContainer)
    }

    /**
     * 设置第headerPos个HeaderView(从0开始)，headerPos不小于当前数量时添加到最后
     */
    fun setHeaderView(headerPos: Int, layoutId: Int, data: Any) {
        // Replacing keeps the header's view type key and swaps only its layoutId/data pair; with 2
        // headers, headerPos 5 appends at index 2, not 5.
        if (headerPos < mHeaderDatas.size()) {
            val headerContainer = SparseArrayCompat<Any>()
            headerContainer.put(layoutId, data)
            mHeaderDatas.setValueAt(headerPos, headerContainer)
        } else {
            addHeaderView(layoutId, data)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            isHeaderViewPos(position) -> mHeaderDatas.keyAt(position)
            else -> mInnerAdapter.getItemViewType(position - headerViewCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A header view type inflates the single layout id stored for it, not attached to parent.
        mHeaderDatas.get(viewType)?.let {
            val view = LayoutInflater.from(parent.context).inflate(it.keyAt(0), parent, false)
            return BaseViewHolder(parent.context, view)
        }
        return innerAdapter.onCreateViewHolder(parent, viewType)
    }

    /**
     * @param headerPos 第几个HeaderView
     * @param layoutId 该HeaderView的布局
     * @param o 该HeaderView设置的数据
     */
    protected abstract fun onBindHeaderHolder(holder: VH, headerPos: Int, layoutId: Int, o: Any)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isHeaderViewPos(position)) {
            // For a header position getItemViewType returns that header's key, so the entry is
            // always present.
            val headerData = mHeaderDatas.get(getItemViewType(position))!!
            val layoutId = headerData.keyAt(0)
            onBindHeaderHolder(holder as VH, position, layoutId, headerData.valueAt(0))
            return
        }
        innerAdapter.onBindViewHolder(holder, position - headerViewCount)
    }

    override fun getItemCount(): Int = mInnerAdapter.itemCount + headerViewCount

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        mInnerAdapter.onAttachedToRecyclerView(recyclerView)
        // GridLayoutManager下Header占满一行
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            // The earlier lookup is kept so non-header rows keep their span sizes, or 1 span if
            // there is none.
            val spanSizeLookup = layoutManager.spanSizeLookup
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val viewType = getItemViewType(position)
                    if (mHeaderDatas.get(viewType) != null) {
                        return layoutManager.spanCount
                    }
                    return spanSizeLookup?.getSpanSize(position) ?: 1
                }
            }
            layoutManager.spanCount = layoutManager.spanCount
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // In a staggered grid a header is made full span; headers are not forwarded to the inner
        // adapter.
        val position = holder.layoutPosition
        if (isHeaderViewPos(position)) {
            val lp = holder.itemView.layoutParams
            if (lp is StaggeredGridLayoutManager.LayoutParams) {
                lp.isFullSpan = true
            }
        } else {
            innerAdapter.onViewAttachedToWindow(holder)
        }
    }
}
