/*
 * Turns each AppBarLayout offset callback into a three-way state and a 0..1 fraction, and passes
 * both to onStateChanged on every call, even when neither has changed.
 */
package com.dortavia.tourists.utils

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * AppBarLayout折叠状态监听
 * @param thresholdPx 折叠距离达到该值(最多为可滚动距离)视为完全折叠，percentage 为 已折叠距离/阈值，取值0..1
 */
abstract class KeeperAppBarStateListener(private val thresholdPx: Int) : AppBarLayout.OnOffsetChangedListener {

    enum class CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERMEDIATE
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
        // collapses, so abs gives the distance collapsed.
        val offset = abs(verticalOffset)
        // 阈值不超过AppBarLayout可滚动距离，保证完全折叠时percentage为1；阈值未知(0)时以可滚动距离为准
        val scrollRange = appBarLayout.totalScrollRange
        // For example, thresholdPx 200 with range 500 gives 200, thresholdPx 800 gives 500, and
        // thresholdPx 0 gives 500.
        val threshold = if (thresholdPx > 0 && (scrollRange <= 0 || thresholdPx < scrollRange)) thresholdPx else scrollRange
        // With threshold 200 and offset 300, the ratio 1.5 is clamped to 1. A threshold of 0 gives
        // 0, so any non-zero offset counts as INTERMEDIATE.
        val percentage = if (threshold > 0) (offset.toFloat() / threshold).coerceIn(0f, 1f) else 0f
        val state = when {
            offset == 0 -> CollapsingToolbarLayoutState.EXPANDED
            percentage >= 1f -> CollapsingToolbarLayoutState.COLLAPSED
            else -> CollapsingToolbarLayoutState.INTERMEDIATE
        }
        onStateChanged(appBarLayout, state, percentage)
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: CollapsingToolbarLayoutState, percentage: Float)
}
