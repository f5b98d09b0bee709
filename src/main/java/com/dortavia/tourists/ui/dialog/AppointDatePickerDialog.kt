/*
 * Lets the user pick an appointment time no earlier than one hour after the popup is shown, using
 * day, hour and minute wheels, and passes the result to callback as two formatted strings. show()
 * recomputes startTime and rebuilds all three adapters, and the listeners set up in initView swap
 * between range-limited and full hour and minute lists. Because the limited lists begin at
 * startTime's hour and minute, the confirm handler offsets from startTime on the first day or
 * first hour and sets absolute values otherwise.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.dortavia.tourists.R

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 时间选择器
 */
class AppointDatePickerDialog(
    activity: Activity,
    private val callback: (String, String) -> Unit
): BasePopWindow(activity, -1, 313){

    override fun getContentViewRes(): Int {
        return R.layout.appoint_pop_date_picker
    }

    /**
     * 当前的时间节点
     */
    private var startTime: Calendar = Calendar.getInstance()


    /**
     * 当前时间是否处于今天的23点，是否从明天开始计算
     */
    private var isStartFromTomorrow = false

    /**
     * 记录上一次选中的日期位置
     */
    private var lastDayIndex = 0

    /**
     * 记录上一次选中的时钟位置
     */
    private var lastHourIndex = 0

    /**
     * The full 0..59 list is built once and reused whenever a later day or a non-first hour is
     * selected; its index equals the minute value.
     */
    private val allMinutesAdapter: PickerDialog.WheelPickerAdapter by lazy {
        PickerDialog.WheelPickerAdapter(
            (0..59).map { "${it}分" }
        )
    }

    /**
     * This full 0..23 list is used for any day after the first, so its index is the hour the
     * confirm handler sets.
     */
    private val allHourAdapter: PickerDialog.WheelPickerAdapter by lazy {
        PickerDialog.WheelPickerAdapter(
            (0..23).map { "${it}点" }
        )
    }


    override fun initView(rootView: View) {
        super.initView(rootView)
        //设置日期
        val dayAdapter = createDayAdapter()
        rootView.findViewById<WheelView>(R.id.wvDay).apply {
            adapter = dayAdapter
            setTextColorCenter(ContextCompat.getColor(activity, R.color.text_main_color))
            setTextColorOut(ContextCompat.getColor(activity, R.color.text_main_black))
            setAlphaGradient(true)
            setCyclic(false)
            setOnItemSelectedListener(object: OnItemSelectedListener{
                override fun onItemSelected(index: Int) {

                    // The product is zero only when either index is the first entry. Going from
                    // day 3 to day 5 gives 15 and keeps the full lists, while 3 to 0 or 0 to 3
                    // falls through and swaps the adapters.
                    if (lastDayIndex * index > 0) {
                        //如果lastDayIndex和index乘积大于0，则表示前后两次都不是第一项，那么不需要更新列表
                        lastDayIndex = index
                        return
                    }
                    lastDayIndex = index
                    if (index == 0) {
                        //如果是当天，那么小时和分钟列表需要限定范围
                        rootView.findViewById<WheelView>(R.id.wvHour).adapter = createLimitHourAdapter()
                        rootView.findViewById<WheelView>(R.id.wvMinute).adapter = createLimitMinuteAdapter()
                        //小时分钟指针回到0
                        rootView.findViewById<WheelView>(R.id.wvHour).currentItem = 0
                        rootView.findViewById<WheelView>(R.id.wvMinute).currentItem = 0
                        lastHourIndex = 0
                    } else {
                        //如果不是当天，那么所有小时和分钟都可选
                        rootView.findViewById<WheelView>(R.id.wvHour).adapter = allHourAdapter
                        rootView.findViewById<WheelView>(R.id.wvMinute).adapter = allMinutesAdapter
                    }
                }
            })
        }
        //设置时钟
        val hourAdapter = createLimitHourAdapter()
        rootView.findViewById<WheelView>(R.id.wvHour).apply {
            adapter = hourAdapter
            setTextColorCenter(ContextCompat.getColor(activity, R.color.text_main_color))
            setTextColorOut(ContextCompat.getColor(activity, R.color.text_main_black))
            setAlphaGradient(true)
            setCyclic(false)
            setOnItemSelectedListener(object: OnItemSelectedListener{
                override fun onItemSelected(index: Int) {

                    if (lastHourIndex * index > 0) {
                        //如果lastHourIndex和index乘积大于0，则表示前后两次都不是第一项，那么不需要更新分钟
                        lastHourIndex = index
                        return
                    }
                    lastHourIndex = index
                    // Only the first hour of the first day has a lower bound on the minutes; any
                    // other hour, including the first hour of a later day, gets the full 0..59
                    // list.
                    if (index == 0 && lastDayIndex == 0) {
                        //如果是当天的第一个小时，那么分钟列表需要限定范围
                        rootView.findViewById<WheelView>(R.id.wvMinute).adapter = createLimitMinuteAdapter()
                        //分钟指针回到0
                        rootView.findViewById<WheelView>(R.id.wvMinute).currentItem = 0
                    } else {
                        //否则所有分钟都可选
                        rootView.findViewById<WheelView>(R.id.wvMinute).adapter = allMinutesAdapter
                    }
                }
            })
        }
        //设置分钟
        val minuteAdapter = createLimitMinuteAdapter()
        rootView.findViewById<WheelView>(R.id.wvMinute).apply {
            adapter = minuteAdapter
            setTextColorCenter(ContextCompat.getColor(activity, R.color.text_main_color))
            setTextColorOut(ContextCompat.getColor(activity, R.color.text_main_black))
            setAlphaGradient(true)
            setCyclic(false)
        }

        rootView.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }

        rootView.findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            val appointTime:Calendar = Calendar.getInstance()
            //判断选中的是否是第一天
            if (rootView.findViewById<WheelView>(R.id.wvDay).currentItem == 0) {
                //选中的是第一天，以起始时间为基准
                appointTime.time = startTime.time
                //这是第一天，所以需要在起始时间上加上小时跟分钟
                appointTime.add(Calendar.HOUR_OF_DAY, rootView.findViewById<WheelView>(R.id.wvHour).currentItem)
                // On the first day the hour index is an offset from startTime's hour, because the
                // limited list starts there. For example, startTime 15:37 with hour index 2 gives
                // 17:37 before setMinute adjusts the minutes.
                setMinute(appointTime, true)
            } else {
                //选中的是之后的日子，需要加上日期
                appointTime.time = startTime.time
                // A later day uses the full hour and minute lists, so its hour and minute are set
                // directly rather than offset.
                appointTime.add(Calendar.DAY_OF_YEAR, rootView.findViewById<WheelView>(R.id.wvDay).currentItem)
                //设置小时
                appointTime.set(Calendar.HOUR_OF_DAY, rootView.findViewById<WheelView>(R.id.wvHour).currentItem)
                setMinute(appointTime, false)
            }
            // Seconds are cleared so the second string ends in :00 instead of carrying the seconds
            // from when show() ran.
            appointTime.set(Calendar.SECOND, 0)
            val time1 = SimpleDateFormat("yyyy-MM-dd HH:mm").format(appointTime.time)
            val time2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(appointTime.time)
            // The first string has minute precision and the second adds seconds. The popup is
            // dismissed only after callback returns.
            callback(time1, time2)

            dismiss()
        }

        rootView.findViewById<WheelView>(R.id.wvDay).currentItem = 0
        rootView.findViewById<WheelView>(R.id.wvHour).currentItem = 0
        rootView.findViewById<WheelView>(R.id.wvMinute).currentItem = 0
    }


    /**
     * 创建日期列表
     */
    private fun createDayAdapter(): WheelAdapter<String> {
        return PickerDialog.WheelPickerAdapter(
            (0..30).map {
                // There are 31 entries, each startTime plus it days, labelled from startTime as it
                // is when the adapter is built (first show and every later show).
                val timeTemp: Calendar = Calendar.getInstance()
                timeTemp.time = startTime.time
                timeTemp.add(Calendar.DATE, it)
                // Only entry 0 is labelled as today, and only when isStartFromTomorrow is false,
                // because otherwise startTime already falls on the next day. Every other entry
                // shows its weekday from DAY_OF_WEEK, where 1 is Sunday.
                var weekStr = when (if (it == 0 && !isStartFromTomorrow) {
                    "今天"
                } else { "" }) {
                    "今天" -> {"今天"}
                    else -> {
                        when (timeTemp.get(Calendar.DAY_OF_WEEK)) {
                                1 -> {"星期日"}
                                2 -> {"星期一"}
                                3 -> {"星期二"}
                                4 -> {"星期三"}
                                5 -> {"星期四"}
                                6 -> {"星期五"}
                                7 -> {"星期六"}
                                else -> {""
                            }
                        }
                    }
                }
                "${timeTemp.get(Calendar.MONTH) + 1}月${timeTemp.get(Calendar.DATE)}日 $weekStr"
            }
        )
    }

    /**
     * 设置分钟
     */
    private fun setMinute(appointTime: Calendar, isFirst: Boolean) {
        // This is used only by the confirm handler; if rootView is null, the minutes are left
        // unchanged.
        rootView?.apply {
            // The minute wheel holds the limited list on the first day at the first hour, so its
            // index is added to startTime's minute: 15:37 with index 5 gives 15:42. Otherwise the
            // list is 0..59 and the index is the minute itself.
            if (isFirst && findViewById<WheelView>(R.id.wvHour).currentItem == 0) {
                appointTime.add(Calendar.MINUTE, findViewById<WheelView>(R.id.wvMinute).currentItem)
            } else {
                appointTime.set(Calendar.MINUTE, findViewById<WheelView>(R.id.wvMinute).currentItem)
            }
        }
    }

    /**
     * 创建一个带有限定的小时
     */
    private fun createLimitHourAdapter(): WheelAdapter<String> {
        // startHour is at most 23, so this list always has at least one entry. At 14:37 startTime
        // is 15:37, and the list runs 15..23.
        val startHour = startTime.get(Calendar.HOUR_OF_DAY)
        return PickerDialog.WheelPickerAdapter(
            (startHour..23).map { "${it}点" }
        )
    }

    /**
     * 设置带有限定的分钟
     */
    private fun createLimitMinuteAdapter(): WheelAdapter<String> {
        var adapter: WheelAdapter<String>
        //小时列表为空时，分钟列表也为空
        val showTimes = rootView?.findViewById<WheelView>(R.id.wvHour)?.getItemsCount() ?: 0
        if (showTimes > 0) {
            val startMinute = startTime.get(Calendar.MINUTE)
            adapter = PickerDialog.WheelPickerAdapter(
                (startMinute..59).map { "${it}分" }
            )
        } else {
            adapter = PickerDialog.WheelPickerAdapter(
                listOf(
                )
            )
        }
        return adapter
    }

    /**
     * 显示
     */
    override fun show(view: View, gravity: Int) {
        //以当前时间往后一个小时作为最早可选时间
        startTime = Calendar.getInstance()
        // This is checked before the hour is added: at 23:xx the earliest time falls after
        // midnight on the next day, so entry 0 must not be labelled as today.
        isStartFromTomorrow = startTime.get(Calendar.HOUR_OF_DAY) == 23
        startTime.add(Calendar.HOUR_OF_DAY, 1)
        // A reused popup gets labels and limited lists for the new startTime.
        rootView?.findViewById<WheelView>(R.id.wvDay)?.adapter = createDayAdapter()
        // These are rebuilt because the limited lists depend on the new startTime's hour and
        // minute. The minute adapter is built after the hour one because of its item count check.
        rootView?.findViewById<WheelView>(R.id.wvHour)?.adapter = createLimitHourAdapter()
        rootView?.findViewById<WheelView>(R.id.wvMinute)?.adapter = createLimitMinuteAdapter()
        rootView?.findViewById<WheelView>(R.id.wvDay)?.apply {
            currentItem = 0
        }
        rootView?.findViewById<WheelView>(R.id.wvHour)?.apply {
            currentItem = 0
        }
        rootView?.findViewById<WheelView>(R.id.wvMinute)?.apply {
            currentItem = 0
        }
        // With every wheel back at the first entry, resetting these keeps the listeners' product
        // checks in step with the wheels.
        lastDayIndex = 0
        lastHourIndex = 0
        super.show(view, gravity)
    }
}
