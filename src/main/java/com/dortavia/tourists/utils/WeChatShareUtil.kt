/*
 * Encodes bitmaps into bytes for sharing.
 */
package com.dortavia.tourists.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object WeChatShareUtil {

    /**
     * Bitmap 转为 PNG 字节数组，needRecycle为true时转换后回收bitmap
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        // The bytes are read after recycle, but compress has already written them into the buffer,
        // so nothing is lost.
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
