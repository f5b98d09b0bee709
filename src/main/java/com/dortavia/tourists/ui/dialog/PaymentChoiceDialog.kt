/*
 * Offers a popup to choose between the btnAli and btnWeChat payment options for a given amount.
 * btnAli starts selected, and the two buttons act as a mutually exclusive pair. Confirm passes
 * true to onPay when btnAli is selected and false otherwise, and leaves the popup open.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dortavia.tourists.R

class PaymentChoiceDialog(
    activity: Activity,
    private val payAmount: String?,
    private val onPay: (Boolean) -> Unit
) : BasePopWindow(activity, 1f, -1f) {


    override fun initView(rootView: View) {
        rootView.findViewById<TextView>(R.id.btnAli).isSelected = true
        // A null amount is shown as "0".
        rootView.findViewById<TextView>(R.id.tvAmount).text = payAmount ?: "0"
        rootView.findViewById<ImageView>(R.id.btnClose).visibility = View.VISIBLE
        rootView.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
        // Each option selects itself and clears the other, so exactly one stays selected.
        rootView.findViewById<TextView>(R.id.btnAli).setOnClickListener {
            it.isSelected = true
            rootView.findViewById<TextView>(R.id.btnWeChat).isSelected = false
        }
        rootView.findViewById<TextView>(R.id.btnWeChat).setOnClickListener {
            it.isSelected = true
            rootView.findViewById<TextView>(R.id.btnAli).isSelected = false
        }
        // The callback does not dismiss the popup; closing it is left to the caller or to
        // btnClose.
        rootView.findViewById<TextView>(R.id.btnConfirmPayType).setOnClickListener {
            onPay(
                rootView.findViewById<TextView>(R.id.btnAli).isSelected
            )
        }
    }

    override fun getContentViewRes(): Int = R.layout.fragment_pay_choice
}
