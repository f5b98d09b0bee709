/*
 * Shows a verification code as a row of boxes, one character per box, fed by the etCodeInput field
 * from view_verify_code_input. Typed text is moved out of that field into code one character at a
 * time and the field is cleared; the delete key removes the last character. Each change updates
 * the boxes and posts the full code to inputLiveData. onCodeInput and onCodeDelete index the boxes
 * in groupCode by the current length of code, so both callers change code only after calling them.
 */
package com.dortavia.tourists.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortavia.tourists.R
import kotlinx.android.synthetic.main.view_verify_code_input.view.*

/**
 * Description : 验证码输入框
 */
class VerifyCodeInputView(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet) {
    // Never longer than verifyNum; the box at index code.length is the next one to fill.
    private var code: String = "" //已输入的验证码，默认为空字符串
    private val verifyNum: Int
    // In pixels, as getDimension returns it, which is why createCodeView applies it with
    // COMPLEX_UNIT_PX.
    private val textSize: Float
    private val textColor: Int
    private val cursorColor: Int
    private val bottomLineColor: Int
    // Written through value from the text watcher and the key listener; inputLiveData exposes it
    // read-only.
    private val mutableInputLiveData: MutableLiveData<String> = MutableLiveData()


    init {
        context.theme.obtainStyledAttributes(attributeSet, R.styleable.VerifyCodeInputView, 0, 0)
            .apply {
                // Number of boxes, default 4. A value below 2 still builds one
                // box, the last, which starts without a cursor.
                verifyNum =
                    getInt(R.styleable.VerifyCodeInputView_vcCodeNum, 4)
                textSize =
                    getDimension(
                        R.styleable.VerifyCodeInputView_vcTextSize,
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP,
                            14f,
                            context.resources.displayMetrics
                        )
                    )
                textColor =
                    getColor(
                        R.styleable.VerifyCodeInputView_vcTextColor,
                        Color.BLACK
                    )
                cursorColor =
                    getColor(
                        R.styleable.VerifyCodeInputView_vcCursorColor,
                        ContextCompat.getColor(context, R.color.color_main)
                    )
                bottomLineColor =
                    getColor(
                        R.styleable.VerifyCodeInputView_vcBottomLineColor,
                        Color.GRAY
                    )
                recycle()
            }
        // initView needs verifyNum and the colors read above, so it runs after the attributes.
        initView()
    }

    val inputLiveData: LiveData<String>
        get() {
            return mutableInputLiveData
        }

    fun getInputCode(): String = code

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_verify_code_input, this)
        addCodeField()
        initInputEvent()

    }

    private fun initInputEvent() {
        etCodeInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edt: Editable?) {
                // Clearing the field below calls this watcher again with empty text, and this
                // branch ignores it, so there is no loop.
                if (edt.isNullOrEmpty()) {
                } else {
                    // One character per box; input beyond the box count is dropped.
                    edt.forEach { if (code.length < verifyNum) onCodeInput(it.toString()) }

                    etCodeInput.setText("")
                    // Posted even when every character was dropped because code was already full.
                    mutableInputLiveData.value = code

                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        etCodeInput.setOnKeyListener { _, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_DEL -> {
                    // Acts only on key down, so one press deletes one character. onCodeDelete runs
                    // before code is shortened because it finds the last filled box by the current
                    // length.
                    if (event.action == KeyEvent.ACTION_DOWN && code.isNotEmpty()) {
                        onCodeDelete()
                        code = code.substring(0, code.length - 1)
                        mutableInputLiveData.value = code
                    }
                }
            }
            // Returning false leaves the key event to the field's own handling.
            false
        }
    }

    private fun onCodeInput(character: String) {
        // Example: with code "12", box 2 shows the character and loses its cursor, box 3 gets the
        // cursor, and code becomes "123". Past the last box, getChildAt returns null and the
        // cursor step is skipped.
        groupCode.getChildAt(code.length)?.apply {
            findViewById<TextView>(R.id.tvCode).text = character
            findViewById<View>(R.id.vCursor).visibility = View.GONE
        }
        groupCode.getChildAt(code.length + 1)?.apply {
            findViewById<View>(R.id.vCursor).visibility = View.VISIBLE
        }
        code += character
    }


    private fun onCodeDelete() {
        // With code "123", box 2 is cleared and shows the cursor again, and the cursor leaves box
        // 3; the caller then shortens code to "12".
        groupCode.getChildAt(code.length - 1)?.apply {
            findViewById<TextView>(R.id.tvCode).text = ""
            findViewById<View>(R.id.vCursor).visibility = View.VISIBLE
        }
        groupCode.getChildAt(code.length)?.apply {
            findViewById<View>(R.id.vCursor).visibility = View.GONE
        }
    }

    private fun addCodeField() {
        val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            weight = 1f
            marginEnd =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics)
                    .toInt()
        }
        // Every box but the last has equal weight and a 10dp end margin; only the first starts
        // with its cursor showing.
        for (i in 0 until verifyNum - 1) {
            groupCode.addView(createCodeView(i == 0), layoutParams)
        }

        // The last box has no end margin, so the row ends flush.
        groupCode.addView(
            createCodeView(false),
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply { weight = 1f })
    }

    private fun createCodeView(isShowCursor: Boolean): View {
        return LayoutInflater.from(context).inflate(R.layout.view_verify_code, null) .apply{
            findViewById<TextView>(R.id.tvCode).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            findViewById<TextView>(R.id.tvCode).setTextColor(textColor)
            findViewById<View>(R.id.vCursor).setBackgroundColor(cursorColor)
            findViewById<View>(R.id.vBottomLine).setBackgroundColor(bottomLineColor)
            findViewById<View>(R.id.vCursor).visibility =
                if (isShowCursor) View.VISIBLE else View.GONE
        }
    }


}
