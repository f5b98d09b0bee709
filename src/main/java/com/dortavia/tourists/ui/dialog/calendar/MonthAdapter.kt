/*
 * Feeds a practically endless list of month pages, starting at the month when the adapter is
 * built, each shown by a CalendarPickerView. Every ViewHolder hands its page the shared LiveData
 * so taps surface there. setSelectData updates the stored range and rebinds all pages so each one
 * redraws its part of it.
 */
package com.dortavia.tourists.ui.dialog.calendar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import com.dortavia.tourists.R

import java.util.Calendar

class MonthAdapter(private val context: Context, private val liveData: MutableLiveData<Calendar>) :
    RecyclerView.Adapter<MonthAdapter.ViewHolder>() {

    var startDate: Calendar? = null
        private set

    var endDate: Calendar? = null
        private set

    private val curMonth: Int
    private val curYear: Int

    init {
        val calendar = Calendar.getInstance()
        // Captured once, so the first page stays at this month for the adapter's lifetime.
        curMonth = calendar.get(Calendar.MONTH)
        curYear = calendar.get(Calendar.YEAR)
    }

    /**
     * An empty start is filled first, then an empty end, and tapping either endpoint again clears
     * it. With both set, a date before start moves start, and any other date moves end. Example:
     * start 10, tap 5 gives end 5, then the swap below yields start 5, end 10.
     */
    fun setSelectData(calendar: Calendar) {
        if (startDate == null) {
            startDate = calendar
        } else {
            if (startDate!!.timeInMillis == calendar.timeInMillis) {
                startDate = null
            } else {
                if (endDate == null) {
                    endDate = calendar
                } else {
                    if (endDate!!.timeInMillis == calendar.timeInMillis) {
                        endDate = null
                    } else {
                        if ((startDate?.timeInMillis?:0L) > calendar.timeInMillis) {
                            startDate = calendar
                        } else {
                            endDate = calendar
                        }
                    }
                }
            }
        }

        // Keeps startDate no later than endDate once both are set.
        if (startDate != null && endDate != null && startDate!!.timeInMillis > endDate!!.timeInMillis) {
            val tmp = startDate
            startDate = endDate
            endDate = tmp
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_month, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The month can exceed 11: curMonth 9 at position 5 gives 14, which the lenient Calendar
        // rolls to month 2 of the next year.
        holder.itemView.findViewById<CalendarPickerView>(R.id.cpvDay)
            .setYearAndMonth(curYear + position / 12, curMonth + position % 12, startDate, endDate)
    }

    override fun getItemCount(): Int {
        // Makes forward scrolling practically unbounded; no month before the starting one can be
        // reached.
        return Int.MAX_VALUE
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.findViewById<CalendarPickerView>(R.id.cpvDay).initLiveData(liveData)
        }
    }
}
