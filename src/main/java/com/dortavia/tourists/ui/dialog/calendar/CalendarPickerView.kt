/*
 * Draws one month as a grid of seven square columns, Sunday first, and turns taps on day cells
 * into Calendar values. setYearAndMonth stores the month and the selected range, works out the
 * blank lead cells, the day count and the row count, then requests layout. onMeasure sizes the
 * cells from the width, and onDraw paints the range backgrounds and the day numbers. onTouchEvent
 * records each touch position so the click listener can map it to a day and post it to the
 * LiveData given through initLiveData; until that call, taps post nothing.
 */
package com.dortavia.tourists.ui.dialog.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.MutableLiveData

import java.util.Calendar
import kotlin.math.min

class CalendarPickerView(context: Context, attr: AttributeSet) : View(context, attr) {
    private val textPaint: Paint by lazy {
        Paint().apply {
            textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 13F, resources.displayMetrics
            )
            color = Color.parseColor("#1E1D1A")
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }
    }

    private val circlePaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#FFDF51")
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }

    private val bgPaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#7fFFDF51")
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }

    // 文字基线相对于格子中心的偏移
    private val textYOffset = run {
        // Half the font box height minus its descent; adding this to a cell's center puts the
        // baseline where the glyph box is vertically centered.
        val fontMetrics = textPaint.fontMetrics
        (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
    }

    /**
     * Side of one square cell in pixels, set only in onMeasure; the touch-to-day math and all
     * drawing divide or scale by it.
     */
    private var itemSize = 0F

    private var curYear = 2021
    private var curMonth = 9
    private var weekCount = 6

    /**
     * Blank cells before day 1 in the first row, from 0 for a month starting on Sunday up to 6 for
     * Saturday.
     */
    private var startDayOffset = 5
    private var dayCount = 31

    /**
     * Last touch position, written by onTouchEvent and read by the click listener.
     */
    private var clickX = 0F
    private var clickY = 0F

    private var liveData: MutableLiveData<Calendar>? = null
    /**
     * Selection endpoints are matched to a drawn day by exact timeInMillis equality, so they must
     * carry the same zeroed time fields that the click listener and onDraw produce.
     */
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null

    init {
        setOnClickListener {
            // Column plus seven times row gives the cell index, and subtracting the lead blanks
            // turns it into a day number. Example: with startDayOffset 5, row 1 column 0 gives 1 +
            // 0 + 7 - 5 = 3, while row 0 column 2 gives -2 and is ignored.
            val day = 1 + (clickX / itemSize).toInt() + (clickY / itemSize).toInt() * 7 - startDayOffset
            if (day > 0 && day <= dayCount) {
                //点到有效数字界面
                val calendar = Calendar.getInstance()
                // Starting from epoch clears hour, minute, second and millisecond, so the posted
                // value compares equal to the Calendar onDraw builds for the same day.
                calendar.timeInMillis = 0
                calendar.set(Calendar.YEAR, curYear)
                calendar.set(Calendar.MONTH, curMonth)
                calendar.set(Calendar.DAY_OF_MONTH, day)

                liveData?.value = calendar
            }
        }
    }

    fun initLiveData(liveData: MutableLiveData<Calendar>) {
        this.liveData = liveData
    }

    fun setYearAndMonth(year: Int, month: Int, startDate: Calendar?, endDate: Calendar?) {
        curYear = year
        curMonth = month

        this.startDate = startDate
        this.endDate = endDate

        val calendar = Calendar.getInstance()
        // month may be above 11 when it comes from MonthAdapter; the default lenient Calendar
        // rolls it into the following year.
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY gives the lead
        // blank count.
        startDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        // The first of the next month minus one day is this month's last day, and its day of month
        // is the day count.
        calendar.add(Calendar.MONTH, 1)
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        // The week count below adds the lead blanks, the days and the blanks after the last day
        // (SATURDAY minus its weekday). Example: offset 3, 30 days, last day Thursday (5) gives (7
        // - 5 + 3 + 30) / 7 = 5 rows.
        dayCount = calendar.get(Calendar.DAY_OF_MONTH)
        // 本月占用的周数
        weekCount =
            (Calendar.SATURDAY - calendar.get(Calendar.DAY_OF_WEEK) + startDayOffset + dayCount) / 7

        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no rows, measuring falls back to the View default.
        if (weekCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // Seven square columns fill the width. The height is always six rows, whatever weekCount
        // is.
        itemSize = MeasureSpec.getSize(widthMeasureSpec) / 7F
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((itemSize * 6).toInt(), MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val calendar = Calendar.getInstance()
        // Zeroed like the click listener, so each drawn day's timeInMillis can equal a selected
        // date exactly.
        calendar.timeInMillis = 0
        calendar.set(Calendar.YEAR, curYear)
        calendar.set(Calendar.MONTH, curMonth)

        var day = 1
        for (week in 0 until weekCount) {
            // Only the text y is shifted to the baseline; circles and rectangles use the plain row
            // center. The column loop's upper bound, min(7, days left), stops the last row at the
            // final day.
            val centerY = itemSize * (week + 0.5F) + textYOffset
            //第一周，要从某天开始画，后面要从周日画
            for (dayOfWeek in (if (week == 0) startDayOffset else 0) until min(7, dayCount - day + 1)) {
                calendar.set(Calendar.DAY_OF_MONTH, day)

                // Each endpoint gets a full circle. When the other endpoint exists, a half-cell
                // rectangle joins that circle to the band that isBetweenSelectDay draws for the
                // days inside the range.
                if (startDate != null && startDate!!.timeInMillis == calendar.timeInMillis) {
                    if (endDate != null) {
                        // 画矩形给右边一半
                        canvas.drawRect(
                            itemSize * (dayOfWeek + 0.5F), itemSize * week,
                            itemSize * (dayOfWeek + 1), itemSize * (week + 1),
                            bgPaint
                        )
                    }

                    canvas.drawCircle(
                        itemSize * dayOfWeek + itemSize / 2F, itemSize * (week + 0.5F), itemSize / 2F,
                        circlePaint
                    )
                } else if (endDate != null && endDate!!.timeInMillis == calendar.timeInMillis) {
                    if (startDate != null) {
                        // 画矩形给左边一半
                        canvas.drawRect(
                            itemSize * dayOfWeek, itemSize * week,
                            itemSize * (dayOfWeek + 0.5F), itemSize * (week + 1),
                            bgPaint
                        )
                    }

                    canvas.drawCircle(
                        itemSize * dayOfWeek + itemSize / 2F, itemSize * (week + 0.5F), itemSize / 2F,
                        circlePaint
                    )
                } else if (isBetweenSelectDay(calendar)) {
                    // 画矩形
                    canvas.drawRect(
                        itemSize * dayOfWeek, itemSize * week,
                        itemSize * (dayOfWeek + 1), itemSize * (week + 1),
                        bgPaint
                    )
                }

                // Drawn after the backgrounds so the number sits on top of them.
                canvas.drawText(
                    "${day}", itemSize * dayOfWeek + itemSize / 2F, centerY,
                    textPaint
                )
                day++
            }
        }
    }

    // 判断日历的这一天是否在开始日期和结束日期中间
    private fun isBetweenSelectDay(calendar: Calendar): Boolean {
        // Inclusive on both ends, but onDraw never reaches it for endpoint days because the
        // branches before it take them.
        return startDate != null && endDate != null
                && calendar.timeInMillis >= startDate!!.timeInMillis
                && calendar.timeInMillis <= endDate!!.timeInMillis
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Stored before super handles the event, since super fires the click listener on release
        // and the listener reads these fields.
        clickX = event.x
        clickY = event.y

        return super.onTouchEvent(event)
    }
}
