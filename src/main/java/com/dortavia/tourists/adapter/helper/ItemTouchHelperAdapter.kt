package com.dortavia.tourists.adapter.helper

/**
 * 由Adapter实现，接收拖动和滑动删除事件
 */
interface ItemTouchHelperAdapter {

    /**
     * 拖动中item从fromPosition移到toPosition时调用，返回true表示已移动
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /**
     * item被滑动移除时调用
     */
    fun onItemDismiss(position: Int)
}
