/*
 * Bottom-anchored, full-width dialog for picking a start and an end date from a scrolling list of
 * months. Days set on the shared MutableLiveData reach an observer that passes them to
 * MonthAdapter.setSelectData and redraws both date labels from adapter.startDate and
 * adapter.endDate. Scrolling updates the header to the first fully visible month and the one after
 * it, and Confirm hands both Calendars plus their label text to onDateSelect.
 */
package com.dortavia.tourists.ui.dialog.calendar

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.dortavia.tourists.R
import com.dortavia.tourists.utils.ToastUtils
import java.text.SimpleDateFormat
import java.util.Calendar

class CalendarPickerDialog(
    private val activity: Activity,
    private val lifecycle: LifecycleOwner,
    private val onDateSelect: (Calendar?, Calendar?, String?, String?) -> Unit
) : Dialog(activity) {

    private var rootView: View? = null
    /**
     * Captured once at construction; month positions in the list are offsets from it.
     */
    private val currentDay = Calendar.getInstance()
    private val sdf by lazy { SimpleDateFormat("yyyy年MM月") }
    private val selectDateFormat by lazy { SimpleDateFormat("M月dd日") }
    /**
     * Handed to MonthAdapter; the observer in onCreate feeds every value set on it back into
     * setSelectData.
     */
    private val liveData by lazy { MutableLiveData<Calendar>() }
    private val adapter by lazy { MonthAdapter(activity, liveData) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.dialog_canlendar_picker, null).also {
            rootView = it
            setContentView(it)
            initView(it)

            // Observed with the LifecycleOwner passed in rather than the dialog, so updates stop
            // only when that owner is destroyed; a missing start or end date clears its label.
            liveData.observe(lifecycle, Observer<Calendar> { day ->
                adapter.setSelectData(day)
                it.findViewById<TextView>(R.id.tvStartDate)?.text =
                    adapter.startDate?.let { calendar ->
                        selectDateFormat.format(calendar.time)
                    } ?: ""
                it.findViewById<TextView>(R.id.tvEndDate)?.text =
                    adapter.endDate?.let { calendar ->
                        selectDateFormat.format(calendar.time)
                    } ?: ""
            })
        }

    }

    private fun initView(rootView: View) {

        rootView.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }

        rootView.findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // Confirm requires both ends; each missing one shows its own hint and leaves the
            // dialog open.
            if (adapter.startDate == null) {
                ToastUtils.showShort(R.string.keeper_service_start_hint)
                return@setOnClickListener
            }
            if (adapter.endDate == null) {
                ToastUtils.showShort(R.string.keeper_service_end_hint)
                return@setOnClickListener
            }
            // The two strings are the label text, so they follow the M月dd日 pattern set by the
            // observer.
            onDateSelect(
                adapter.startDate,
                adapter.endDate,
                rootView.findViewById<TextView>(R.id.tvStartDate)?.text?.toString(),
                rootView.findViewById<TextView>(R.id.tvEndDate)?.text?.toString()
            )
            dismiss()
        }

        rootView.findViewById<RecyclerView>(R.id.rvCalendar).also {
            it.adapter = adapter
            val layoutManager = LinearLayoutManager(activity)
            it.layoutManager = layoutManager
            // The height is six rows of one-seventh screen width, e.g. a 1080 px wide screen gives
            // 1080 / 7 * 6 ≈ 925 px.
            it.layoutParams = it.layoutParams.also { params ->
                params.height = (ScreenUtils.getScreenWidth() / 7f * 6).toInt()
            }
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Each item is one month counted from the current month
                        val offset = layoutManager.findFirstCompletelyVisibleItemPosition()
                        // A copy is made so currentDay stays fixed, because setCurrentMonth shifts
                        // the Calendar it receives.
                        val targetDay = Calendar.getInstance().also { calendar ->
                            calendar.time = currentDay.time
                            calendar.add(Calendar.MONTH, offset)
                        }
                        setCurrentMonth(targetDay)
                    }
                }
            })
            val current = Calendar.getInstance()
            setCurrentMonth(current)
            LinearSnapHelper().attachToRecyclerView(it)
        }
    }

    /**
     * Writes the header month and the following month, mutating its argument by one month, so
     * callers pass a fresh Calendar.
     */
    private fun setCurrentMonth(current: Calendar) {
        rootView?.findViewById<TextView>(R.id.tvMonth)?.text = sdf.format(current.time)

        // Calendar rolls the year over, e.g. a December header gives a following January in the
        // next year.
        current.add(Calendar.MONTH, 1)

        rootView?.findViewById<TextView>(R.id.tvNextMonth)?.text = sdf.format(current.time)
    }

    override fun show() {
        super.show()
        // The width is forced to the screen width after the dialog is shown.
        window?.attributes?.also {
            it.width = ScreenUtils.getScreenWidth()
            window?.attributes = it
            rootView?.requestLayout()
            it.gravity = Gravity.BOTTOM
        }
        window?.setBackgroundDrawableResource(R.color.transparent)

    }
}
