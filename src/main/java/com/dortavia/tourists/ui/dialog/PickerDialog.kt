/*
 * A popup anchored to the bottom of the screen that shows one or more wheel columns side by side
 * and reports the chosen position and text of each column on confirm. Builder holds the activity,
 * an optional callback and an optional label list. build() creates the popup and, if labels are
 * set, adds one column for them; addPicker can add more columns before show(). show() dims the
 * activity window, and the dismiss listener set in init restores it, so confirm, cancel and any
 * other dismissal all undo the dimming.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.view.WheelView
import com.dortavia.tourists.R

class PickerDialog(private val builder: Builder) : PopupWindow(builder.activity) {
    init {

        val metrics = builder.activity.resources.displayMetrics
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // The fixed height of 258dp is converted to pixels, for example 774px on a screen with
        // density 3.0.
        height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 258f, metrics).toInt()

        val view = builder.activity.layoutInflater.inflate(R.layout.pop_picker, null, false)
        contentView = view


        view.findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // If no callback is set, confirm only dismisses the popup.
            builder.callback?.let { callback ->
                // 获取数据
                val indexes = mutableListOf<Int>()
                val labels = mutableListOf<String>()

                // Columns are read in child order, so entry i of both lists belongs to the i-th
                // WheelView. Children that are not WheelViews are skipped, so the two lists always
                // have the same length.
                contentView.findViewById<LinearLayout>(R.id.groupPicker).run {
                    for (i in 0 until childCount) {
                        val v = getChildAt(i)
                        if (v is WheelView) {
                            indexes.add(v.currentItem)
                            labels.add(v.adapter.getItem(v.currentItem).toString())
                        }
                    }
                }

                callback.onConfirm(indexes, labels)
            }
            dismiss()
        }
        view.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        isFocusable = false
        isOutsideTouchable = false
        // 透明背景
        this.setBackgroundDrawable(ColorDrawable(0x00000000))

        // This runs on every dismissal and undoes the 0.4 dimming applied in show().
        setOnDismissListener {
            setBackgroundAlpha(1.0f)
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        // Window alpha applies to the whole activity window, and the attributes must be assigned
        // back for the change to take effect.
        val lp = builder.activity.window.attributes
        lp.alpha = bgAlpha
        builder.activity.window.attributes = lp
    }

    fun show(view: View) {
        setBackgroundAlpha(0.4f)
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    fun addPicker(wheelAdapter: WheelAdapter<String>) {
        val view = WheelView(builder.activity)
        view.adapter = wheelAdapter
        view.setTextColorCenter(ContextCompat.getColor(builder.activity, R.color.text_main_color))
        view.setTextColorOut(ContextCompat.getColor(builder.activity, R.color.text_main_black))
        view.setAlphaGradient(true)
        view.setCyclic(false)
        // A zero width with weight 1 gives each column an equal share of the row; for example,
        // three pickers take a third each.
        contentView.findViewById<LinearLayout>(R.id.groupPicker).addView(
            view,
            LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 1.0f
            })
    }

    interface Callback {
        fun onConfirm(index: List<Int>, labels: List<String>)
    }

    class Builder(val activity: Activity) {
        var callback: Callback? = null
        var labels: List<String>? = null

        fun build(): PickerDialog {

            return PickerDialog(this).apply {
                // Without labels the popup has no columns until addPicker is called.
                labels?.also { labels ->
                    addPicker(WheelPickerAdapter(labels))
                }
            }
        }
    }


    class WheelPickerAdapter(private val labels: List<String>) : WheelAdapter<String> {
        /**
         * Returns -1 for a string that is not in the list.
         */
        override fun indexOf(o: String?): Int = labels.indexOf(o)

        override fun getItemsCount(): Int = labels.size

        override fun getItem(index: Int): String = labels[index]

    }
}
