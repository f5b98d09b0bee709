/*
 * Joins unit labels in a fixed order (day, person, times), one for each flag that is true; when
 * all flags are false it returns an empty string.
 */
package com.dortavia.tourists.utils

import android.content.Context
import com.dortavia.tourists.R

object ServiceUnitUtils {


    fun getServiceUnit(context: Context, needTime: Boolean, needCount: Boolean, needTimes: Boolean): String {
        var str = ""
        if (needTime) {
            str += context.getString(R.string.unit_day)
        }

        if (needCount) {
            str += context.getString(R.string.unit_person)
        }

        if (needTimes) {
            str += context.getString(R.string.unit_times)
        }
        return str
    }
}
