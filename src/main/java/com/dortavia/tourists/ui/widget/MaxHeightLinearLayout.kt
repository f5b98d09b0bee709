/*
 * Rewrites the height spec before LinearLayout measures its children, so every child is laid out
 * within the cap.
 */
package com.dortavia.tourists.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * LinearLayout whose measured height never exceeds maxHeight (px); 0 or less means no cap.
 */
class MaxHeightLinearLayout(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {
    var maxHeight = 0
        set(value) {
            field = value
            // Asks for a new layout at once, so a changed cap takes effect without waiting for
            // another layout pass.
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (maxHeight > 0) {
            val mode = MeasureSpec.getMode(heightMeasureSpec)
            val size = MeasureSpec.getSize(heightMeasureSpec)
            // With no parent limit the cap alone applies; otherwise the smaller one wins. For
            // example, parent 900 and cap 600 give AT_MOST 600, while parent 400 keeps 400.
            // AT_MOST lets shorter content wrap below the limit.
            val limit = if (mode == MeasureSpec.UNSPECIFIED) maxHeight else Math.min(size, maxHeight)
            heightSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
