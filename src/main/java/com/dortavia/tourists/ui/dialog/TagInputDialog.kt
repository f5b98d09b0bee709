/*
 * Collects a single tag from an EditText, shows a live length counter and hands non-empty text to
 * inputCallback when the keyboard's Done action fires. initView wires the listeners, while show
 * clears any earlier text so a reused popup starts blank.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.dortavia.tourists.R

class TagInputDialog(
    activity: Activity,
    private val inputCallback: (String) -> Unit
) : BasePopWindow(activity, 1f, -1f) {

    override fun getContentViewRes(): Int = R.layout.dialog_tag_input

    override fun initView(rootView: View) {
        // The popup is made focusable so the EditText can take keyboard input.
        isFocusable = true
        rootView.findViewById<EditText>(R.id.etTag).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The counter is the current length over 6, e.g. typing "abc" shows 3/6 and
                // cleared text shows 0/6.
                rootView.findViewById<TextView>(R.id.tvInputCount).text =
                    "${s?.length ?: 0}/6"
            }
        })
        rootView.findViewById<EditText>(R.id.etTag)
            .setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Empty input skips the callback, but Done still closes the popup.
                    if (v.text.isNotEmpty()) {
                        inputCallback(v.text.toString())
                    }
                    dismiss()
                }
                // Returns true for every action ID, so no action falls through to default
                // handling.
                true
            }
        rootView.findViewById<EditText>(R.id.etTag).requestFocus()
    }

    override fun show(view: View, gravity: Int) {
        // rootView may still be null before the first setup, in which case the clear is skipped.
        rootView?.findViewById<EditText>(R.id.etTag)?.setText("")
        super.show(view, gravity)
    }
}
