/*
 * Builds the tab strip for a `CommonNavigator`: one color-transitioning title per entry in
 * `titles`, and a line indicator under the selected tab. Clicking a title moves the `ViewPager` to
 * the same index, so `titles` must be in the same order as the pager's pages.
 */
package com.dortavia.tourists.activity.order.list

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.dortavia.tourists.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class OrderTabAdapter(
    private val titles: List<String>,
    private val mViewPager: ViewPager
) : CommonNavigatorAdapter() {

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
        colorTransitionPagerTitleView.normalColor = Color.parseColor("#FF666666")
        // The selected title uses the same `R.color.text_yellow` as the indicator line, so the
        // active tab's text matches its underline.
        colorTransitionPagerTitleView.selectedColor =
            ContextCompat.getColor(context, R.color.text_yellow)
        // The navigator asks for indices from 0 up to `getCount()`, which is `titles.size`, so
        // this lookup stays in bounds.
        colorTransitionPagerTitleView.text = titles[index]
        colorTransitionPagerTitleView.setOnClickListener { mViewPager.currentItem = index }
        return colorTransitionPagerTitleView
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // `MODE_WRAP_CONTENT` sizes the line to the title's content width instead of the full tab
        // width.
        indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
        indicator.setColors(ContextCompat.getColor(context, R.color.text_yellow))
        return indicator
    }
}
