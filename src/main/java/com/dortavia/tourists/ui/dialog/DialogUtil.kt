package com.dortavia.tourists.ui.dialog

import android.app.Dialog
import android.content.Context

import com.dortavia.tourists.R

object DialogUtil {

    /**
     * Loading dialog shown while a request runs; the caller shows and dismisses it. Outside taps
     * don't close it.
     */
    @JvmStatic
    fun createProgressDialog(context: Context): Dialog {
        return Dialog(context).apply {
            setContentView(R.layout.dialog_progress)
            setCanceledOnTouchOutside(false)
            window?.setBackgroundDrawableResource(R.color.transparent)
        }
    }
}
