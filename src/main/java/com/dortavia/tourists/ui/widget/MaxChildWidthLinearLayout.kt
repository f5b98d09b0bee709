/*
 * Lays children in one row from left to right and lets one chosen child take whatever width the
 * others leave. onMeasure first measures every other child and sums their widths and margins. It
 * then measures the chosen child against the remainder and sizes the row to the total. onLayout
 * places children by their measured sizes and margins, aligning each one vertically by the gravity
 * attribute. The margin handling relies on generateLayoutParams giving children inflated from XML
 * MarginLayoutParams.
 */
package com.dortavia.tourists.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.dortavia.tourists.R

/**
 * Description : 宽的时候适应最大宽的布局
 *
 * 注意事项：
 * 1、如果maxWidthIndex为负数，或者超出childCount则调用ViewGroup的默认测量方式
 * 2、如果所有子view的宽度之和超过父控件的宽度，那么保留原始的测量数据
 */
class MaxChildWidthLinearLayout(context: Context, attributeSet: AttributeSet) : ViewGroup(context, attributeSet) {
    /**
     * Index of the child that gets the width the other children leave. It comes from attribute
     * mcwMaxWidthChildIndex, and the default -1 sends measuring to ViewGroup.
     */
    private val maxWidthChildIndex: Int
    /**
     * One of GRAVITY_TOP, GRAVITY_CENTER or GRAVITY_BOTTOM, read from attribute mcwGravity;
     * onLayout treats any other value as top.
     */
    private var gravity = GRAVITY_TOP

    companion object {
        const val GRAVITY_TOP = 0
        const val GRAVITY_CENTER = 1
        const val GRAVITY_BOTTOM = 2
    }

    init {
        context.theme.obtainStyledAttributes(attributeSet, R.styleable.MaxChildWidthLinearLayout, 0, 0).apply {
            maxWidthChildIndex = getInt(R.styleable.MaxChildWidthLinearLayout_mcwMaxWidthChildIndex, -1)
            gravity = getInt(R.styleable.MaxChildWidthLinearLayout_mcwGravity, GRAVITY_TOP)
            // The typed array is released only after both attributes have been read from it.
            recycle()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The x position where the next child's left margin starts; each step adds that child's
        // left margin, measured width and right margin.
        var nextLeft = 0
        for (index: Int in 0 until childCount) {
            val childView = getChildAt(index)
            val layoutParams = childView.layoutParams as? ViewGroup.MarginLayoutParams
            //适配margin
            val thisLeft = nextLeft + (layoutParams?.leftMargin ?: 0)
            val thisTop: Int
            val thisBottom: Int
            when (gravity) {
                GRAVITY_CENTER -> {//剧中显示
                    // Centering uses the whole view height and ignores the child's vertical
                    // margins.
                    thisTop = (height - childView.measuredHeight) / 2
                    thisBottom = thisTop + childView.measuredHeight
                }
                GRAVITY_BOTTOM -> {//底部显示
                    thisBottom = height - (layoutParams?.bottomMargin ?: 0)
                    thisTop = thisBottom - childView.measuredHeight
                }
                else -> {//顶部显示
                    thisTop = layoutParams?.topMargin ?: 0
                    thisBottom = thisTop + childView.measuredHeight
                }
            }
            childView.layout(thisLeft, thisTop, thisLeft + childView.measuredWidth, thisBottom)
            nextLeft = thisLeft //记录下一个view
                .plus(childView.measuredWidth)
                .plus(layoutParams?.rightMargin ?: 0)
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxWidthChildIndex >= 0 && maxWidthChildIndex < childCount) {
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            var widthSize = when (widthMode) {
                MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
                // An unbounded width becomes Int.MAX_VALUE, so the chosen child is later measured
                // against a very large remainder.
                MeasureSpec.UNSPECIFIED -> Int.MAX_VALUE
                MeasureSpec.AT_MOST -> MeasureSpec.getSize(widthMeasureSpec)
                else -> Int.MAX_VALUE
            }
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            val heightSize = when (heightMode) {
                MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
                MeasureSpec.UNSPECIFIED -> Int.MAX_VALUE
                MeasureSpec.AT_MOST -> MeasureSpec.getSize(heightMeasureSpec)
                else -> Int.MAX_VALUE
            }
            // Every other child gets the full parent size as its AT_MOST limit, not the space left
            // after its siblings.
            val childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST)
            val childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST)
            //测量其他子view的宽度之和
            var childDefaultWidth = 0
            var childDefaultHeight = 0
            for (index: Int in 0 until childCount) {
                if (index != maxWidthChildIndex) {
                    val childView = getChildAt(index)
                    childView.measure(childWidthSpec, childHeightSpec)
                    childDefaultWidth += childView.measuredWidth
                    // The child's height plus its vertical margins; the tallest of these becomes
                    // childDefaultHeight.
                    var childViewHeight = childView.measuredHeight

                    val layoutParams = childView.layoutParams
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        childDefaultWidth = childDefaultWidth
                            .plus(layoutParams.leftMargin)//适配LayoutParams
                            .plus(layoutParams.rightMargin)
                        childViewHeight = childViewHeight
                            .plus(layoutParams.topMargin)//适配LayoutParams
                            .plus(layoutParams.bottomMargin)
                    }
                    //找出最大的高度
                    if (childDefaultHeight < childViewHeight) {
                        childDefaultHeight = childViewHeight
                    }

                }
            }
            //测量最大宽度的view
            val maxWidthChildView = getChildAt(maxWidthChildIndex)
            val layoutParams = maxWidthChildView.layoutParams
            var availableWidth = 0

            //确定最大宽的view测量模式
            if (widthSize > childDefaultWidth) {//剩余宽大于最大宽的view的宽
                val childWidthConstraint = widthSize
                    .minus(childDefaultWidth)
                    .minus(if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams.leftMargin else 0)
                    .minus(if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams.rightMargin else 0)
                val childWidthSpec = MeasureSpec.makeMeasureSpec(childWidthConstraint, MeasureSpec.AT_MOST)
                // The chosen child is measured with the parent's own height spec, not the AT_MOST
                // childHeightSpec the others got.
                maxWidthChildView.measure(childWidthSpec, heightMeasureSpec)
                availableWidth = maxWidthChildView.measuredWidth
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    availableWidth = availableWidth
                        .plus(layoutParams.leftMargin)
                        .plus(layoutParams.rightMargin)
                }
                availableWidth = availableWidth.plus(childDefaultWidth)
                widthSize = availableWidth
            } else {//剩余宽不大于最大宽的view的宽
                // When the others already use all the width, the chosen child is forced to zero
                // width and the row keeps the parent's width size.
                val childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
                maxWidthChildView.measure(childWidthSpec, heightMeasureSpec)
            }
            var measuredHeight = (maxWidthChildView.measuredHeight +
                    (if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams.topMargin else 0) +
                    (if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams.bottomMargin else 0))
            // Height is the taller of the chosen child and the tallest other child, margins
            // included.
            measuredHeight = Math.max(measuredHeight, childDefaultHeight)

            // Height is capped by heightSize unless that is unbounded; even under an EXACTLY
            // height spec, the view takes the content height when it is smaller.
            setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                    if (heightSize == Int.MAX_VALUE) measuredHeight else Math.min(
                        measuredHeight,
                        heightSize
                    ), MeasureSpec.EXACTLY
                )
            )

        } else {
            // ViewGroup's own measure sizes only this view, so the children are measured here.
            measureChildren(widthMeasureSpec, heightMeasureSpec)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        // Makes children inflated from XML carry their layout margins, which both onMeasure and
        // onLayout read.
        return MarginLayoutParams(context, attrs)
    }

}
