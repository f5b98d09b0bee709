/*
 * Builds the custom info window for a map marker at the keeper's position. Each marker carries an
 * InfoWindowInfo, and getInfoWindow reads it to fill in two things: the straight-line distance
 * from the order location, and either the remaining minutes or a timeout text. One inflated view
 * is reused across calls.
 */
package com.dortavia.tourists.activity.order.detail.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.dortavia.tourists.R
import java.text.DecimalFormat

class KeeperLocationInfoWindowAdapter(private val context: Context,private val orderLocation:LatLng?):AMap.InfoWindowAdapter{

    /**
     * Inflated once by createInfoWindowRootView and then reused, so its padding keeps the
     * startMargin of the first marker shown.
     */
    private var rootView:View?=null

    private val decimalFormat = DecimalFormat("0.00")

    override fun getInfoWindow(marker: Marker?): View? {
        if (marker != null){
            // The marker's attached object must be an InfoWindowInfo; any other object, or none,
            // makes this cast throw.
            val windowInfo = marker.getObject() as InfoWindowInfo
            val view = rootView ?: createInfoWindowRootView(windowInfo.startMargin)
            view.findViewById<TextView>(R.id.tvDistance).text =
                    context.getString(R.string.keeper_location_hint, getDistanceByLatLng(orderLocation,windowInfo.keeperLocation))
            if (windowInfo.isTimeout){
                view.findViewById<TextView>(R.id.tvCountdownLabel).visibility = View.GONE
                view.findViewById<TextView>(R.id.tvCountdown).text = context.getString(R.string.keeper_timeout)
            }else{
                view.findViewById<TextView>(R.id.tvCountdownLabel).visibility =View.VISIBLE
                view.findViewById<TextView>(R.id.tvCountdown).text =windowInfo.lessMinutes
            }
            return view
        }
        return null
    }

    override fun getInfoContents(marker: Marker?): View?  = null

    private fun getDistanceByLatLng(start:LatLng?,end:LatLng?):String?{
        // Returns null when either end is missing, for example when the adapter was given no order
        // location.
        if (start == null || end ==null) return null
        val distance = AMapUtils.calculateLineDistance(start, end)
        // Only distances strictly above 1000 m switch to kilometres: 1500 m gives "1.50km", while
        // exactly 1000 m gives "1000.00m".
        return if (distance > 1000f){
            decimalFormat.format(distance/1000) +"km"
        }else{
            decimalFormat.format(distance) +"m"
        }
    }

    @SuppressLint("InflateParams")
    private fun createInfoWindowRootView(startMargin:Int):View{
        val root = LayoutInflater.from(context).inflate(R.layout.layout_keeper_location_info_window, null)
        // The bottom padding is 4 dp converted to pixels for the current display.
        root.setPadding(startMargin,0,0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4f,root.context.resources.displayMetrics).toInt())
        rootView = root
        return root
    }

    data class InfoWindowInfo(val keeperLocation:LatLng,
                              val lessMinutes:String, val startMargin:Int,val isTimeout:Boolean)
}
