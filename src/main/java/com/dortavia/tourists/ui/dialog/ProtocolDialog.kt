/*
 * A modal dialog that asks the user to agree to the protocols, reports the choice through
 * confirmCallback, and turns two fixed ranges of the hint text into links. Both buttons dismiss
 * first and then call the callback with false or true, and tapping outside does not close the
 * dialog. Each link looks up its address through DictionaryUtils when tapped and opens WebActivity
 * only if an address is returned. show() sizes the window after the base show, because onCreate
 * runs and the window attributes apply only once the dialog is shown.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ScreenUtils
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.common.WebActivity
import com.dortavia.tourists.utils.DictionaryUtils

class ProtocolDialog(
    private val activity: Activity,
    private val confirmCallback: (agree: Boolean) -> Unit
) : Dialog(activity) {
    /**
     * Set in onCreate, which runs during the first show(), so it is non-null by the time show()
     * requests a relayout.
     */
    private var rootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.dialog_protocol, null)
        rootView = view
        setContentView(view)
        setCanceledOnTouchOutside(false)
        initView(view)
    }


    private fun initView(rootView: View) {

        rootView.findViewById<TextView>(R.id.btnDisagree).setOnClickListener {
            dismiss()
            confirmCallback(false)
        }
        rootView.findViewById<TextView>(R.id.btnAgree).setOnClickListener {
            dismiss()
            confirmCallback(true)
        }

        val privateSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {

                DictionaryUtils.getPrivateProtocol()?.let { url ->
                    WebActivity.open(activity, activity.getString(R.string.private_protocol), url)
                }
            }

            // The link is drawn as yellow text with no underline or shadow; userSpan repeats the
            // same styling.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(activity , R.color.text_yellow)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }

        val userSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {

                DictionaryUtils.getUserProtocol()?.let { url ->
                    WebActivity.open(activity, activity.getString(R.string.user_protocol), url)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(activity , R.color.text_yellow)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }

        rootView.findViewById<TextView>(R.id.tvContent).run {
            val spannableString = SpannableString(activity.getString(R.string.protocol_hint))
            // The offsets are fixed character positions in protocol_hint, with the end excluded.
            // Any edit to that string in any locale needs the offsets moved, and a string shorter
            // than 28 characters makes setSpan throw.
            spannableString.setSpan(privateSpan , 13 , 19 , SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(userSpan , 20 , 28 , SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)


            text = spannableString
            // LinkMovementMethod is what sends taps on the spans to their onClick.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun show() {
        super.show()

        window?.attributes?.run {

            val screenWidth = ScreenUtils.getScreenWidth()

            // For example, a 1080px-wide screen gives an 864px-wide dialog.
            width = (screenWidth * 0.8).toInt()

            window?.attributes = this

            rootView?.requestLayout()
        }


        window?.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawableResource(R.color.transparent)
    }
}
