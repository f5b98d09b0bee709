/*
 * Wraps PopupWindow so that each subclass names a layout resource and wires its views in initView,
 * while the content view is inflated lazily on the first show. Size defaults to -1 width and -2
 * height, which are the MATCH_PARENT and WRAP_CONTENT values. The secondary constructors replace a
 * dimension only when the given value is positive, using either a fraction of the screen or dp
 * converted to pixels. show dims the whole activity window unless shouldDimBackground returns
 * false, and the dismiss listener restores full opacity.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.widget.PopupWindow

import androidx.annotation.LayoutRes

import com.blankj.utilcode.util.ScreenUtils

abstract class BasePopWindow(protected val activity: Activity) : PopupWindow() {
    protected var rootView: View? = null
    /**
     * Guards createRootView so that later show calls reuse the views inflated the first time.
     */
    private var hasInit: Boolean = false
    private var popWidth: Int = -1
    private var popHeight: Int = -2

    init {
        this.width = popWidth
        this.height = popHeight
        this.isFocusable = false
        this.isOutsideTouchable = false
        // Resets the activity window alpha to 1 on every dismiss, whether or not show dimmed it.
        this.setOnDismissListener {
            setBackgroundAlpha(1f)
        }
    }

    /**
     * A fraction of 0.72 on a 1080 px wide screen gives 777.6, and toInt truncates this to 777 px.
     */
    constructor(activity: Activity, widthPercentage: Float, heightPercentage: Float) : this(activity) {
        if (widthPercentage > 0) {
            popWidth = (ScreenUtils.getScreenWidth() * widthPercentage).toInt()
        }
        if (heightPercentage > 0) {
            popHeight = (ScreenUtils.getScreenHeight() * heightPercentage).toInt()
        }

        // The init block has already applied the defaults, so the adjusted sizes must be set again
        // here.
        this.width = popWidth
        this.height = popHeight
    }

    /**
     * Converts using display density, so 258 dp at density 3 gives 774 px; MATCH_PARENT (-1) is
     * not positive and is kept unchanged.
     */
    constructor(activity: Activity, widthInDP: Int, heightInDp: Int) : this(activity) {
        if (widthInDP > 0) {
            popWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, widthInDP.toFloat(),
                activity.resources.displayMetrics
            ).toInt()
        }
        if (heightInDp > 0) {
            popHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, heightInDp.toFloat(),
                activity.resources.displayMetrics
            ).toInt()
        }
        this.width = popWidth
        this.height = popHeight
    }

    private fun createRootView() {
        rootView = (activity.layoutInflater.inflate(getContentViewRes(), null, false))
        this.contentView = rootView
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // contentView is set before initView runs, so subclasses can look up views through
        // contentView inside initView.
        initView(rootView!!)
        hasInit = true
    }

    @LayoutRes
    abstract fun getContentViewRes(): Int

    open fun initView(rootView: View) {

    }

    /**
     * Changes the alpha of the activity's own window, not the popup, which fades everything behind
     * the popup.
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val window = activity.window
        val lp = window.attributes
        lp.alpha = bgAlpha
        window.attributes = lp
    }

    // 显示时是否让背景变暗，不需要变暗的对话框重写并返回false
    open fun shouldDimBackground(): Boolean {
        return true
    }

    open fun show(view: View, gravity: Int) {
        if (!hasInit)
            createRootView()
        if (shouldDimBackground())
            setBackgroundAlpha(0.4f)
        showAtLocation(view, gravity, 0, 0)
    }
}
