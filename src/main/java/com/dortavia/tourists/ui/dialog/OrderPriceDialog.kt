/*
 * Shows an order's fee breakdown (service fee, insurance fee, voucher deduction and total) as a
 * bottom dialog with close and pay buttons. onCreate inflates the layout and fills the text fields
 * from the OrderPrice passed in. show() then stretches the window to the full screen width, docks
 * it at the bottom and gives it a transparent background. Choosing pay closes the dialog before
 * running the onPay callback.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.OrderPrice

/**
 * 订单金额明细
 */
class OrderPriceDialog(
    private val activity: Activity,
    private val price: OrderPrice,
    private val onPay: () -> Unit
) : Dialog(activity) {

    /**
     * Kept as a field so show() can request a relayout after resizing the window; it stays null
     * until onCreate has run.
     */
    private var rootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootView = layoutInflater.inflate(R.layout.dialog_order_price, null)
        setContentView(rootView!!)
        initView(rootView!!)
    }

    private fun initView(rootView: View) {
        rootView.findViewById<TextView>(R.id.tvServicePrice).text = activity.getString(R.string.rmb_amount, price.serviceFee)
        rootView.findViewById<TextView>(R.id.tvInsurancePrice).text = activity.getString(R.string.rmb_amount, price.insuranceFee)
        // The voucher amount goes through the minus-prefixed string, while the total on the next
        // line is shown as given, with no currency formatting.
        rootView.findViewById<TextView>(R.id.tvVoucherAmount).text = activity.getString(R.string.minus_rmb, price.ticketFee)
        rootView.findViewById<TextView>(R.id.tvAmount).text = price.totalFee

        rootView.findViewById<TextView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
        rootView.findViewById<TextView>(R.id.btnPay).setOnClickListener {
            // Dismissing first means the dialog is already closing when onPay starts whatever
            // payment flow follows.
            dismiss()
            onPay()
        }
    }

    override fun show() {
        // super.show() runs onCreate the first time, so the window and rootView exist before the
        // width, gravity and background are changed below.
        super.show()
        val layoutParams = window?.attributes
        if (layoutParams != null) {
            layoutParams.width = ScreenUtils.getScreenWidth()
            window?.attributes = layoutParams
            rootView?.requestLayout()
        }
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(R.color.transparent)
    }
}
