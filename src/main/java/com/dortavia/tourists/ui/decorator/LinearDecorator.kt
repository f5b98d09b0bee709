/*
 * Spaces LinearLayoutManager items along the scroll axis. The first item gets a full leading
 * offset and the last item a full trailing one, while inner edges get halves that add up to one
 * itemOffset between neighbours.
 */
package com.dortavia.tourists.ui.decorator

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R

class LinearDecorator(
    private val itemOffset: Int
) : RecyclerView.ItemDecoration() {

    constructor(context: Context) : this(
        context.resources.getDimension(R.dimen.list_default_margin).toInt()
    )
    constructor(context: Context, offsetInDP: Float) : this(
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            offsetInDP,
            context.resources.displayMetrics
        ).toInt()
    )

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        (parent.layoutManager as? LinearLayoutManager)?.let {
            //计算Item位置
            val position = it.getPosition(view)

            // The branches are checked in order, so a one-item list matches 0 and gets a full
            // start but only a half end. For example, with an offset of 20 and 3 items, the
            // start/end pairs are 20/10, 10/10 and 10/20.
            val (start, end) = when(position){
                0-> {
                    val s = itemOffset//第一个左/上侧为完整间距
                    val e = itemOffset/2
                    s to e
                }
                it.itemCount-1->{
                    val s = itemOffset/2
                    val e = itemOffset//最后一个右/下侧为完整间距
                    s to e
                }
                else->{
                    val s = itemOffset/2
                    val e = itemOffset/2
                    s to e
                }
            }
            // Horizontal lists put the offsets on the left and right; any other orientation puts
            // them on the top and bottom, with nothing on the cross axis.
            if(it.orientation==LinearLayoutManager.HORIZONTAL) outRect.set(start,0,end,0) else outRect.set(0,start,0,end)
        }
    }
}
