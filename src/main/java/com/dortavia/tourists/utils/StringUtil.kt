/*
 * Validates phone numbers against one precompiled pattern.
 */
package com.dortavia.tourists.utils

import java.util.regex.Pattern

object StringUtil {

    /**
     * 中国大陆手机号：1开头，第二位3-9，共11位数字
     */
    private val MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$")

    /**
     * 是否为手机号，例如 "13800138000" 为 true，"12345" 为 false
     */
    fun isMobileNO(mobiles: String?): Boolean {
        // matches() needs the whole string to fit, so spaces or a country prefix fail.
        if (mobiles.isNullOrEmpty()) return false
        return MOBILE_PATTERN.matcher(mobiles).matches()
    }
}
