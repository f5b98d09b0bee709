/*
 * Shows a short toast centred on screen through the application context; null or empty text shows
 * nothing, and the resource overload resolves its string first.
 */
package com.dortavia.tourists.utils

import android.view.Gravity
import android.widget.Toast
import com.dortavia.tourists.TouristsApplication

object ToastUtils {

    fun showShort(res: Int) {
        showShort(TouristsApplication.instance.getString(res))
    }

    fun showShort(text: String?) {
        if (text.isNullOrEmpty()) {
            return
        }
        val toast = Toast.makeText(TouristsApplication.instance, text, Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.CENTER, 0, 0)
        }
        toast.show()
    }
}
