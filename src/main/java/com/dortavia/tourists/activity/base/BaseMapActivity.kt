package com.dortavia.tourists.activity.base

import android.content.Context
import android.location.LocationManager
import android.os.Bundle

import androidx.core.location.LocationManagerCompat

import com.amap.api.maps.MapView
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.dortavia.tourists.vm.BaseFragmentActivityVM

/**
 * A fragment-stack activity over an AMap map view: forwards the map view's lifecycle, tells whether
 * the system location is on, and reverse-geocodes map points into onGetMapCenterAddress.
 */
abstract class BaseMapActivity<T : BaseFragmentActivityVM> : BaseFragmentActivity<T>(),
    GeocodeSearch.OnGeocodeSearchListener {

    // The saved state is kept for the map view, whose onCreate runs from initView, inside super.onCreate.
    private var mapSavedInstanceState: Bundle? = null

    private val geocodeSearch: GeocodeSearch by lazy {
        GeocodeSearch(this).apply {
            setOnGeocodeSearchListener(this@BaseMapActivity)
        }
    }

    /**
     * The map view of the content layout.
     */
    abstract fun getMapView(): MapView

    override fun onCreate(savedInstanceState: Bundle?) {
        mapSavedInstanceState = savedInstanceState
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        // The map view is created before subclasses touch its map in initView.
        getMapView().onCreate(mapSavedInstanceState)
        super.initView()
    }

    override fun onResume() {
        super.onResume()
        getMapView().onResume()
    }

    override fun onPause() {
        super.onPause()
        getMapView().onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        getMapView().onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        getMapView().onLowMemory()
    }

    override fun onDestroy() {
        getMapView().onDestroy()
        super.onDestroy()
    }

    /**
     * Whether the system location service is switched on.
     */
    fun isLocationEnable(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    /**
     * Reverse-geocodes the point; the answer comes to onGetMapCenterAddress, possibly off the UI thread.
     */
    fun searchAddressInfo(latLonPoint: LatLonPoint) {
        geocodeSearch.getFromLocationAsyn(RegeocodeQuery(latLonPoint, 200F, GeocodeSearch.AMAP))
    }

    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        // Failed searches are dropped.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && result?.regeocodeAddress != null && result.regeocodeQuery != null) {
            onGetMapCenterAddress(result)
        }
    }

    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
    }

    /**
     * The address of a point passed to searchAddressInfo.
     */
    open fun onGetMapCenterAddress(result: RegeocodeResult) {
    }
}
