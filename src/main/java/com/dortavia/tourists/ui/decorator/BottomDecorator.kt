/*
 * Gives only the items in the last row of a GridLayoutManager grid a bottom offset and leaves
 * every other item at zero; with any other layout manager, outRect is left untouched.
 */
package com.dortavia.tourists.ui.decorator

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R

class BottomDecorator(private val itemOffset: Int) : RecyclerView.ItemDecoration() {

    /**
     * Takes the offset in pixels from list_default_margin, dropping the fraction.
     */
    constructor(context: Context) : this(context.resources.getDimension(R.dimen.list_default_margin).toInt())

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        (parent.layoutManager as? GridLayoutManager)?.let{
            //view与后面的item如果超过了一整行，则不添加底部间距（只给最后一行添加底部间距）
            var position = it.getPosition(view)
            val itemCount = it.itemCount
            position++
            while (position < itemCount){
                if (it.spanSizeLookup.getSpanIndex(position, it.spanCount) == 0){
                    outRect.set(0, 0, 0, 0)
                    return
                }
                position++
            }
            outRect.set(0, 0, 0, itemOffset)
        }
    }
}
