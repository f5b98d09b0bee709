package com.dortavia.tourists.main.map

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.amap.api.maps.model.Marker
import com.dortavia.tourists.R
import com.dortavia.tourists.TestHost
import com.dortavia.tourists.activity.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Drives the home map: location permission, device fixes through Android's LocationManager, waiting with the clock running. */
object MapHost {
    val app get() = RuntimeEnvironment.getApplication()

    fun open(grant: Boolean = true): MainActivity {
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        else shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** A device fix, some seconds after the last (the map asks for one every 3 s). */
    fun fix(lat: Double, lng: Double) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 10f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** Waits for the condition with the main looper's clock moving (layout passes, posted work). */
    fun until(condition: () -> Boolean) = TestHost.until {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition()
    }

    fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun firstRow(rv: RecyclerView): View { until { rv.childCount > 0 }; return rv.getChildAt(0) }

    /** The keeper markers MainActivity keeps. */
    @Suppress("UNCHECKED_CAST")
    fun markers(main: MainActivity): List<Marker> = MainActivity::class.java.getDeclaredField("houseKeeperMarkers")
        .apply { isAccessible = true }.get(main) as List<Marker>

    /** A finger drag on the map view by dy pixels (down is positive). */
    fun drag(map: MapView, dy: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 40f + dy, MotionEvent.ACTION_UP to 40f + dy)
            .forEach { (action, y) -> map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, 100f + y, 0)) }
    }

    /** A tap on the map view at a screen point. */
    fun tap(map: MapView, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
    }

    val cityRes = R.id.tvCity
}
