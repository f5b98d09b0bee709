/*
 * Spaces GridLayoutManager items so that outer edges get a full itemOffset and neighbouring
 * columns split it in halves. Every item gets a full top offset, but only items in the last row
 * also get a bottom offset.
 */
package com.dortavia.tourists.ui.decorator

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R

class GridDecorator(
    private val itemOffset: Int
) : RecyclerView.ItemDecoration() {


    constructor(context: Context) : this(
        context.resources.getDimension(R.dimen.list_default_margin).toInt()
    )
    /**
     * Converts the dp value to pixels using the display density, truncating the result.
     */
    constructor(context: Context, offsetInDp: Float) : this(
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            offsetInDp,
            context.resources.displayMetrics
        ).toInt()
    )

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        (parent.layoutManager as? GridLayoutManager)?.let {
            //计算Item位置
            var position = it.getPosition(view)
            //计算Item占位,并根据所占列进行给左右偏移
            val spanIndex = it.spanSizeLookup.getSpanIndex(position, it.spanCount)

            // Inner edges get half the offset, so two neighbours add up to one full gap. For
            // example, with spanCount 2 and an offset of 20, column 0 gets left 20 and right 10,
            // column 1 gets left 10 and right 20, and the gap between them is 20; with spanCount
            // 1, both sides are full.
            val left = if (spanIndex==0){//最左边的item
                itemOffset
            } else itemOffset/2
            val right = if (spanIndex==it.spanCount-1){//最右边的item
                itemOffset
            } else itemOffset/2
            //计算view后面是否还有新的一行，若有，去掉底部间距
            position++
            val itemCount = it.itemCount
            // If a later item sits at span index 0, another row follows, and that row's top offset
            // already separates the two rows, so this view gets no bottom offset.
            while (position < itemCount) {
                if (it.spanSizeLookup.getSpanIndex(position, it.spanCount)==0) {
                    // This indexed assignment calls Rect.set(left, itemOffset, right, 0).
                    outRect[left, itemOffset, right] = 0
                    return
                }
                position++
            }
            //没有的话，添加底部间距
            outRect.set(left, itemOffset, right, itemOffset)
        }
    }
}
