package com.dortavia.tourists.adapter.helper

/**
 * 由ViewHolder实现，只有实现它的ViewHolder可以拖动，拖动开始和结束时得到通知
 */
interface ItemTouchHelperViewHolder {

    /**
     * 开始拖动或滑动时调用
     */
    fun onItemSelected()

    /**
     * 拖动或滑动结束时调用
     */
    fun onItemClear()
}
