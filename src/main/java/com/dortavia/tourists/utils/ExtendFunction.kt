/*
 * Holds Kotlin extension helpers: a dp-to-pixel conversion using the application's display
 * metrics, and joining a list of strings with a separator.
 */
package com.dortavia.tourists.utils

import android.util.TypedValue
import com.dortavia.tourists.TouristsApplication

/**
 * Int 转 px
 */
fun Int.dp(): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        TouristsApplication.instance.resources.getDisplayMetrics()
    )
}
/**
 * 用分隔符将字符串列表拼接成一个字符串
 */
fun List<String>.toSplitString(split: String): String {
    if (this.isEmpty()) return ""
    val sb = StringBuilder()
    for (s in this) {
        sb.append(s).append(split)
    }
    if (sb.isNotEmpty()) {
        // This drops the separator added after the last element; for example, ["a","b"] with ","
        // builds "a,b," and becomes "a,b".
        sb.delete(sb.length - split.length, sb.length)
    }
    return sb.toString()
}
