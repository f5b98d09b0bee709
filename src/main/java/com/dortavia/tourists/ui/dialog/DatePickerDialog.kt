/*
 * Picks a date with three wheels for year, month and day, then passes the formatted result to
 * callback. The year range comes from yearCount and the two flags. The day wheel is rebuilt
 * whenever the year or month changes, and the selected day is clamped to the new month length. The
 * popup is 258 dp tall and keeps MATCH_PARENT width.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.contrarywind.view.WheelView
import com.dortavia.tourists.R

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * isPassDate is checked first, so isFuture only matters when isPassDate is false.
 */
class DatePickerDialog(
    activity: Activity,
    private val yearCount: Int = 15,
    private val isPassDate: Boolean = true,
    private val isFuture: Boolean = false,
    private val dateFormat: String = "yyyy-MM-dd",
    private val callback: (String) -> Unit
) :
    BasePopWindow(activity, ViewGroup.LayoutParams.MATCH_PARENT, 258) {
    override fun getContentViewRes(): Int = R.layout.pop_date_picker

    override fun initView(rootView: View) {
        super.initView(rootView)
        val currentYear = Calendar.getInstance()[Calendar.YEAR]
        var startYear: Int
        var endYear: Int
        if (isPassDate) {
            startYear = currentYear - yearCount
            endYear = currentYear
        } else {
            if (isFuture) {
                startYear = currentYear
                endYear = currentYear + yearCount
            } else {
                // Integer division centres the range on the current year Y: a yearCount of 15
                // gives Y-7 through Y+7, which is 15 entries.
                startYear = currentYear - yearCount / 2
                endYear = yearCount / 2 + currentYear
            }
        }

        val wvYear: WheelView = rootView.findViewById(R.id.wvYear)
        //初始化数据
        wvYear.adapter = PickerDialog.WheelPickerAdapter((startYear..endYear).map { it.toString() })
        wvYear.setTextColorCenter(ContextCompat.getColor(activity, R.color.text_main_color))
        wvYear.setTextColorOut(ContextCompat.getColor(activity, R.color.text_main_black))
        wvYear.setAlphaGradient(true)
        wvYear.setCyclic(false)
        wvYear.setOnItemSelectedListener {
            // The selected index is ignored; the day wheel is rebuilt by reading the current
            // positions of the year and month wheels.
            onYearMonthChange(startYear)
        }

        val wvMonth = rootView.findViewById<WheelView>(R.id.wvMonth)
        wvMonth.adapter = PickerDialog.WheelPickerAdapter((1..12).map { it.toString() })
        wvMonth.setTextColorCenter(ContextCompat.getColor(activity, R.color.text_main_color))
        wvMonth.setTextColorOut(ContextCompat.getColor(activity, R.color.text_main_black))
        wvMonth.setAlphaGradient(true)
        wvMonth.setCyclic(false)
        wvMonth.setOnItemSelectedListener {
            onYearMonthChange(startYear)
        }

        val wvDay = rootView.findViewById<WheelView>(R.id.wvDay)
        // Both wheels are still at index 0 here, so this first adapter is for January of
        // startYear.
        wvDay.adapter = getDayAdapter(startYear)
        wvDay.setTextColorCenter(ContextCompat.getColor(activity, R.color.text_main_color))
        wvDay.setTextColorOut(ContextCompat.getColor(activity, R.color.text_main_black))
        wvDay.setAlphaGradient(true)
        wvDay.setCyclic(false)


        val btnCancel = rootView.findViewById<TextView>(R.id.btnCancel)
        btnCancel.setOnClickListener {
            dismiss()
        }
        val btnConfirm = rootView.findViewById<TextView>(R.id.btnConfirm)
        btnConfirm.setOnClickListener {
            // The calendar starts from the current moment, and the wheel indices then overwrite
            // its date fields; the month index is already 0-based as Calendar.MONTH expects.
            val instance = Calendar.getInstance()
            instance[Calendar.YEAR] = startYear + wvYear.currentItem
            instance[Calendar.MONTH] = wvMonth.currentItem
            instance[Calendar.DATE] = wvDay.currentItem + 1
            // The result follows the caller's pattern, for example "yyyy-MM-dd".
            val sdf = SimpleDateFormat(dateFormat)
            val result = sdf.format(instance.time)
            callback.invoke(result)
            dismiss()
        }

        // Preselects the current year, January and day 1; the year index is yearCount for a past
        // range and 0 for a future range.
        wvYear.currentItem = currentYear - startYear
        wvMonth.currentItem = 0
        wvDay.currentItem = 0
        // Rebuilds the day list for the year actually preselected, instead of startYear's January.
        onYearMonthChange(startYear)
    }

    private fun getDayAdapter(startYear: Int): PickerDialog.WheelPickerAdapter {
        //获取年份
        val wvYear = contentView.findViewById<WheelView>(R.id.wvYear)
        val year = startYear + wvYear.currentItem
        //获取月份，因为月份从0开始，计算时需要加1
        val wvMonth = contentView.findViewById<WheelView>(R.id.wvMonth)
        val month = wvMonth.currentItem + 1

        //更新日的范围
        val instance = Calendar.getInstance()
        instance[Calendar.YEAR] = year
        // Setting MONTH to the 1-based value selects the following month, so day 1 minus one day
        // is the last day of the chosen month; for a leap-year February, March 1 minus one gives
        // 29 days, and December rolls over to January 1 and back to the 31st.
        instance[Calendar.MONTH] = month
        instance[Calendar.DATE] = 1
        instance.add(Calendar.DATE, -1)
        val dayCounts = instance[Calendar.DAY_OF_MONTH]
        return PickerDialog.WheelPickerAdapter((1..dayCounts).map { it.toString() })
    }

    private fun onYearMonthChange(startYear: Int) {
        //获取日，不能大于该月的总日期,否则自动变成对应的最大日
        //存储当前选中的
        val wvDay = contentView.findViewById<WheelView>(R.id.wvDay)
        val oldDay = wvDay.currentItem
        //重新设置适配器
        wvDay.adapter = getDayAdapter(startYear)
        val dayCounts = wvDay.adapter.itemsCount
        // Keeps the previous day if it still exists; day 31 (index 30) becomes index 29 when the
        // month changes to April.
        wvDay.currentItem = oldDay.coerceAtMost(dayCounts - 1)
    }


}
