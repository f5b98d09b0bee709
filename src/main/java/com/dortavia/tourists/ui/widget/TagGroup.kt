/*
 * Fills a FlowLayout with one inflated text tag per entry in a tag list, replacing any tags shown
 * before. Each tag's text color and background drawable are picked by its position, cycling
 * through three matching pairs.
 */
package com.dortavia.tourists.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.UserInfo
import com.nex3z.flowlayout.FlowLayout

/**
 * Description : 根据UserInfo内的tagBean列表，显示标签Tag列表
 */
class TagGroup(context: Context, attributeSet: AttributeSet) : FlowLayout(context, attributeSet) {
    private val tagTextColor = arrayOf(
        Color.parseColor("#F26F54"),
        Color.parseColor("#26B1BE"),
        Color.parseColor("#4C62C4")
    )
    private val tagTextBg = arrayOf(
        R.drawable.shape_tag_red,
        R.drawable.shape_tag_blue,
        R.drawable.shape_tag_perpose
    )

    fun setTags(labels: List<UserInfo.TagsBean>?) {
        removeAllViews()
        // 5dp converted to pixels and truncated; the top and bottom margins take half of it by
        // integer division, so 15px gives 7.
        val conversionMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 5f,
            resources.displayMetrics
        ).toInt()
        val marginLayoutParams = ViewGroup.MarginLayoutParams(
            MarginLayoutParams.WRAP_CONTENT,
            MarginLayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = conversionMargin
            bottomMargin = conversionMargin.div(2)
            topMargin = conversionMargin.div(2)
        }
        // A null list leaves the group empty after removeAllViews.
        labels?.forEachIndexed { index, tag ->
            addView(createTagView(index, tag), marginLayoutParams)
        }
    }


    private fun createTagView(index: Int, tag: UserInfo.TagsBean): View {
        // The root of the view_tag layout has to be a TextView, or this cast throws.
        return (View.inflate(context, R.layout.view_tag, null) as TextView)
            .apply {
                text = tag.tagName
                // Index 4 gives 4 % 3 = 1, which picks the second color together with the second
                // background.
                setTextColor(tagTextColor[index % tagTextColor.size])
                setBackgroundResource(tagTextBg[index % tagTextBg.size])
            }
    }
}
