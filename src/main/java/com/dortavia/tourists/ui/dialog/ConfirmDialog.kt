/*
 * Fills the dialog_confirm layout in a popup that BasePopWindow builds, using the values given to
 * the constructor. initView writes the title and tip and wires both buttons, and show(view) places
 * the popup in the centre. Each button calls only its own callback on the listener.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.dortavia.tourists.R

/**
 * Centred yes/no popup. Both buttons dismiss it before telling the listener, so a popup the
 * listener opens keeps the dimmed background.
 */
class ConfirmDialog(
    activity: Activity,
    private val title: String?,
    private val tip: String?,
    private val listener: OnConfirmListener,
    private val showCancel: Boolean
) : BasePopWindow(activity, 0.8f, -1f) {

    /**
     * Variant with no tip: it passes null, so initView hides the tip line.
     */
    constructor(activity: Activity, title: String?, listener: OnConfirmListener, showCancel: Boolean) :
            this(activity, title, null, listener, showCancel)

    override fun getContentViewRes(): Int = R.layout.dialog_confirm

    override fun initView(rootView: View) {
        super.initView(rootView)
        rootView.findViewById<TextView>(R.id.tvTitle).text = title
        rootView.findViewById<TextView>(R.id.tvTip).apply {
            text = tip
            // A null or empty tip is GONE rather than INVISIBLE, so it leaves no blank gap above
            // the buttons.
            visibility = if (tip.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        rootView.findViewById<TextView>(R.id.btnCancel).apply {
            // With showCancel false only the confirm button is shown, so onCancel is never called
            // from this popup.
            visibility = if (showCancel) View.VISIBLE else View.GONE
            setOnClickListener {
                dismiss()
                listener.onCancel()
            }
        }
        rootView.findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            dismiss()
            listener.onConfirm()
        }
    }

    fun show(view: View) {
        show(view, Gravity.CENTER)
    }

    /**
     * Both callbacks do nothing by default, so a caller overrides only the one it needs.
     */
    abstract class OnConfirmListener {
        open fun onConfirm() {}

        open fun onCancel() {}
    }
}
