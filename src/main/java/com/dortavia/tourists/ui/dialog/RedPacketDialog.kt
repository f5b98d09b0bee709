/*
 * A non-cancellable dialog that shows a red packet ticket's title, description and price, with a
 * receive button and a close button. Receiving dismisses the dialog and then calls onReceive.
 * Closing always dismisses, but onClose fires only from the second close tap on the same dialog
 * instance onward, counted by closeCount.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.RedPacket

class RedPacketDialog(
    activity: Activity,
    private val ticket: RedPacket.Ticket,
    private val onReceive: () -> Unit,
    private val onClose: () -> Unit
) : Dialog(activity) {
    private var rootView: View? = null
    /**
     * Kept for the life of the instance, so it counts close taps across repeated show() calls.
     */
    private var closeCount = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The back key and outside taps do not close the dialog, so its own buttons are the user's
        // only way out.
        setCancelable(false)

        val view = layoutInflater.inflate(R.layout.dialog_red_packet, null)
        rootView = view

        setContentView(view)
        initView(view)
    }

    private fun initView(rootView: View) {
        rootView.findViewById<TextView>(R.id.tvPacketLabel).run {
            text =
                context.getString(R.string.red_packet_title, ticket.name)
        }

        rootView.findViewById<TextView>(R.id.tvRedPacketDecs).run {
            text = ticket.getDesc(context)
        }
        rootView.findViewById<TextView>(R.id.tvRedPacketAmount).run {
            text = ticket.price
        }
        rootView.findViewById<TextView>(R.id.btnReceiveTicket).run {
            setOnClickListener {
                dismiss()

                onReceive()
            }
        }

        rootView.findViewById<ImageView>(R.id.btnClose).run {
            setOnClickListener {
                ++closeCount
                dismiss()

                // The first close tap only hides the dialog; every later tap on this instance also
                // calls onClose.
                if (closeCount > 1) {
                    onClose()
                }
            }
        }
    }

    override fun show() {
        super.show()

        window?.attributes?.run {

            val screenWidth = ScreenUtils.getScreenWidth()

            // For example, a 1080px-wide screen gives a 1026px-wide dialog.
            width = (screenWidth * 0.95f).toInt()

            window?.attributes = this

            rootView?.requestLayout()
        }



        window?.setBackgroundDrawableResource(R.color.transparent)
    }

}
