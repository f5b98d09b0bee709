/*
 * Shows an order's details over an AMap map, with a marker at the order's start position and a
 * second marker at the keeper's reported position that carries an info window. initView sizes the
 * layout, places the order marker and sets up the map. initObserver connects activityVM's live
 * data: a UI handler fills the keeper, service and fee panels, keeper location updates frame the
 * camera once and store the position, timer ticks move the keeper marker and relabel it, and a
 * loaded avatar bitmap becomes that marker's icon. MapView lifecycle calls are forwarded from the
 * fragment's own callbacks.
 */
package com.dortavia.tourists.activity.order.detail.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.blankj.utilcode.util.ScreenUtils
import com.gyf.barlibrary.ImmersionBar
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.keeper.HouseKeeperDetailActivity
import com.dortavia.tourists.activity.order.detail.fragment.handler.BaseUIHandler
import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.ui.widget.MaxHeightLinearLayout
import com.dortavia.tourists.utils.ImageLoadUtils

class OrderDetailWithMapFragment : BaseOrderDetailFragment() {
    /**
     * Marker at the order's start position, added at most once by showServiceLocation; later calls
     * leave it where it is.
     */
    private var orderMarker: Marker? = null
    /**
     * Null until initKeeperMarker adds it. After that, updateKeeperMarker only moves it and
     * refreshes its info window.
     */
    private var keeperMarker: Marker? = null

    /**
     * Lazy, so the MapView is found only on first use; requireView() throws if this is first
     * touched before the view exists or after it is destroyed.
     */
    private val aMap: AMap by lazy { requireView().findViewById<MapView>(R.id.mapView).map }
    /**
     * Set once the camera has framed both the order and keeper positions, after which later keeper
     * updates no longer move the camera.
     */
    internal var hasCenterMap = false

    override fun getContentViewRes(): Int {
        return R.layout.fragment_order_detail_with_map
    }

    override fun initView() {
        super.initView()

        // Caps the order info panel at half the screen height, e.g. a 2000 px screen gives a 1000
        // px maximum; this panel's height is later used as bottom padding when framing the map.
        requireView().findViewById<MaxHeightLinearLayout>(R.id.groupOrderInfo).maxHeight =
            (ScreenUtils.getScreenHeight() * 0.5).toInt()

        val vToolbarBg = requireView().findViewById<View>(R.id.vToolbarBg)
        val params = vToolbarBg.layoutParams
        // Grows the toolbar background by the status bar height so it also covers the status bar
        // area; reassigning layoutParams makes the view lay out again with the new height.
        params?.let {
            val statusBarHeight = ImmersionBar.getStatusBarHeight(requireActivity())
            params.height += statusBarHeight
            requireView().findViewById<View>(R.id.vToolbarBg).layoutParams = it
        }

        // With an order, the order marker is placed and the camera centred on it before any keeper
        // location is known; without one, orderLocation stays null and the info window adapter
        // receives null.
        val orderLocation = activityVM.order?.let {
            showServiceLocation(null)
            LatLng(it.startposLat, it.startposLon)
        }
        initMapView(orderLocation)
    }

    override fun initObserver() {
        super.initObserver()
        // Each new handler refills the panels; initViewByUIHandler ignores handlers whose
        // isShowMap is false.
        activityVM.uiHandlerLiveData.observe(this) {
            initViewByUIHandler(it)
        }

        observerHttpLiveData(activityVM.keeperLocationLiveData, false, false, {
            // Only positive latitude and longitude are used, so a null, zero or negative
            // coordinate never replaces the stored keeper location; the first valid one frames the
            // map around both points.
            if (it != null && (it.latitude ?: 0.0) > 0.0 && (it.longitude ?: 0.0) > 0.0) {
                val location = LatLng(it.latitude!!, it.longitude!!)
                if (!hasCenterMap) {
                    showServiceLocation(location)
                }
                // Timer ticks and the avatar bitmap callback read this stored location to place
                // the keeper marker.
                activityVM.keeperLocation = location
            }
        }, {
            true
        })

        // Each timer value becomes the info window label; while no keeper marker exists, a tick
        // creates it instead of labelling it.
        activityVM.timerLiveData.observeInFragment(this) {
            updateKeeperMarker(it)
        }
        // On arrival timeout, the label is emptied and the info window is flagged as timed out.
        activityVM.arriveTimeoutLiveData.observeInFragment(this) {
            updateKeeperMarker("", true)
        }

        // Bitmaps from ImageLoadUtils are shared, so only the one whose url matches the keeper
        // avatar is used; initKeeperMarker ignores it if the marker already exists.
        ImageLoadUtils.getBitmapLiveData().observe(this) {
            if (it.url == activityVM.order?.headUrl) {
                activityVM.keeperLocation?.let { latLng ->
                    initKeeperMarker(latLng, it.bitmap)
                }
            }
        }
    }

    override fun initListener() {
        super.initListener()
        // Shared by the three bottom buttons, which show different labels per order state, so each
        // button's current label is passed along with the order.
        val listener = View.OnClickListener {
            onBtnClick(
                it, activityVM.order, (it as? TextView)?.text.toString()
            )
        }
        requireView().findViewById<TextView>(R.id.btnFirst).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.btnSecond).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.btnMain).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.tvKeeperPhone).setOnClickListener {
            callPhone(it, activityVM.order?.buterPhone)
        }

        requireView().findViewById<TextView>(R.id.btnOrderService).setOnClickListener {
            // Posts an empty string to showServiceLiveData; its observers react to the change.
            activityVM.showServiceLiveData.value = ""
        }

        // Does nothing when the order or its merchantId is null.
        requireView().findViewById<ConstraintLayout>(R.id.groupKeeperInfoRoot).setOnClickListener {
            activityVM.order?.merchantId?.let { merchantId ->
                HouseKeeperDetailActivity.open(requireContext(), merchantId)
            }
        }

        requireView().findViewById<ImageView>(R.id.btnShare)
            .setOnClickListener {
                onShare(it)
            }
    }

    /**
     * Fills every panel from the handler and sets needGetKeeperLocation, which onDestroy clears
     * again; nothing happens when the handler has no map.
     */
    private fun initViewByUIHandler(uiHandler: BaseUIHandler) {
        if (!uiHandler.isShowMap) {
            return
        }

        activityVM.needGetKeeperLocation = true

        val tvVerifyCode = requireView().findViewById<TextView>(R.id.tvVerifyCode)
        tvVerifyCode.text = uiHandler.verifyCode

        initKeeperInfo(uiHandler.order)
        initServiceInfo(uiHandler.order, uiHandler.keeperStatus)
        initFeeInfo(uiHandler.order)

        // A resource id of 0 or less means no main button, so it is hidden rather than given an
        // invalid text.
        if (uiHandler.bottomBtnRes > 0) {
            requireView().findViewById<TextView>(R.id.btnMain).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btnMain).setText(uiHandler.bottomBtnRes)
        } else {
            requireView().findViewById<TextView>(R.id.btnMain).visibility = View.GONE
        }

        // A null pair hides both secondary buttons; otherwise the pair's first and second string
        // resources become their labels.
        uiHandler.bottomGroupBtnRes?.let {
            requireView().findViewById<TextView>(R.id.btnFirst).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btnSecond).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btnFirst).setText(it.first)
            requireView().findViewById<TextView>(R.id.btnSecond).setText(it.second)
        } ?: run {
            hideButtons()
        }
    }

    private fun hideButtons() {
        requireView().findViewById<TextView>(R.id.btnFirst).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.btnSecond).visibility = View.GONE
    }

    private fun initKeeperInfo(order: OrderDetail) {
        ImageLoadUtils.loadCircleCenterCropHttpUrl(
            requireContext(),
            order.headUrl,
            requireView().findViewById(R.id.ivKeeperAvatar),
            R.mipmap.ic_avatar_default
        )
        requireView().findViewById<TextView>(R.id.tvKeeperName).text = order.buterName

        // Either part may be empty, e.g. an unknown sex with no age leaves the text as a single
        // space.
        val sex = if (order.isMaleKeeper()) {
            getString(R.string.male)
        } else if (order.isFemaleKeeper()) {
            getString(R.string.female)
        } else {
            ""
        }
        val age = if (order.buterAge.isNullOrEmpty()) {
            ""
        } else {
            getString(R.string.user_age, order.buterAge)
        }
        requireView().findViewById<TextView>(R.id.tvKeeperSexAge).text =
            "$sex $age"

        requireView().findViewById<TextView>(R.id.tvKeeperPhone).text =
            order.buterPhone
        // Missing values fall back to "0" services, zero stars and the grade text "0.0".
        requireView().findViewById<TextView>(R.id.tvServiceCount)
            .text = getString(R.string.keeper_service_total, order.buterServPeopleNum ?: "0")
        requireView().findViewById<RatingBar>(R.id.rbKeeper).rating =
            order.buterserviceScore ?: 0f
        requireView().findViewById<TextView>(R.id.tvGrade)
            .text = (order.buterserviceScore ?: 0f).toString()
        requireView().findViewById<TextView>(R.id.tvServiceDecs).text =
            order.buterTag ?: ""
    }

    private fun initServiceInfo(order: OrderDetail, statusRes: Int) {
        requireView().findViewById<TextView>(R.id.tvServiceName).text = order.serviceTitle

        // The status resource comes from the handler's keeperStatus; 0 or less clears the text.
        if (statusRes > 0) {
            requireView().findViewById<TextView>(R.id.tvServiceStatus).setText(statusRes)
        } else {
            requireView().findViewById<TextView>(R.id.tvServiceStatus).text = ""
        }

        // Each optional row is hidden when its value is null or empty and shown otherwise, so a
        // reused view never keeps stale visibility.
        if (order.servicePersonNum.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.groupServicePerson).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.groupServicePerson).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvServicePerson).text =
                getString(R.string.person_count, order.servicePersonNum)
        }

        if (order.extendTime.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.groupServiceInputTime).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.groupServiceInputTime).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvServiceTime).text =
                order.extendTime
        }
    }

    private fun initFeeInfo(order: OrderDetail) {
        requireView().findViewById<TextView>(R.id.tvTotalFee).text = order.totalFee
        requireView().findViewById<TextView>(R.id.tvServicePrice).text =
            getString(R.string.rmb_amount, order.serviceFee)
        requireView().findViewById<TextView>(R.id.tvInsurancePrice).text =
            getString(R.string.rmb_amount, order.insuranceFee)
        requireView().findViewById<TextView>(R.id.tvVoucherAmount).text =
            getString(R.string.rmb_amount, order.ticketFee)
    }

    /**
     * Turns off the location button, tilt, rotation and zoom controls, and installs the info
     * window adapter with the order location, which may be null.
     */
    private fun initMapView(orderLocation: LatLng?) {
        aMap.uiSettings.apply {
            isMyLocationButtonEnabled = false
            isTiltGesturesEnabled = false
            isRotateGesturesEnabled = false
            isZoomControlsEnabled = false
        }
        aMap.setInfoWindowAdapter(
            KeeperLocationInfoWindowAdapter(
                requireContext(),
                orderLocation
            )
        )
    }

    /**
     * With a null keeper location, centres on the order; otherwise frames both points. The camera
     * work is posted to groupOrderInfo so it runs after layout, when the panel heights used as
     * padding are known. The order marker is added only once.
     */
    private fun showServiceLocation(keeperLocation: LatLng?) {
        activityVM.order?.let {
            val location = LatLng(it.startposLat, it.startposLon)
            requireView().findViewById<MaxHeightLinearLayout>(R.id.groupOrderInfo).post {
                if (keeperLocation != null) {
                    hasCenterMap = true
                    // fit both the order location and the keeper location into the visible map area
                    val bounds = LatLngBounds.builder()
                        .include(location)
                        .include(keeperLocation)
                        .build()

                    // Top padding is the status bar height plus 50 dp, e.g. a 60 px status bar at
                    // density 3 gives 60 + 150 = 210 px; the bottom padding is the info panel plus
                    // the button group heights.
                    val top = ImmersionBar.getStatusBarHeight(requireActivity()) +
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                50f,
                                resources.displayMetrics
                            ).toInt()

                    aMap.moveCamera(
                        CameraUpdateFactory.newLatLngBoundsRect(
                            bounds,
                            0,
                            0,
                            top,
                            requireView().findViewById<MaxHeightLinearLayout>(R.id.groupOrderInfo).height +
                                    requireView().findViewById<LinearLayout>(R.id.groupBtn).height
                        )
                    )
                } else {
                    moveCameraToOrderLocation(location)
                }
            }

            if (orderMarker == null) {
                orderMarker = aMap.addMarker(
                    MarkerOptions()
                        .position(location)
                        .draggable(false)
                        .anchor(0.5f, 1.0f)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_my_location))
                        .setFlat(false)
                )
            }
        }
    }

    /**
     * Zooms to 18 with no tilt or bearing, then shifts the view vertically by half the info panel
     * height, e.g. an 800 px panel gives 400 px. Before layout the height is 0 and no shift
     * happens.
     */
    internal fun moveCameraToOrderLocation(orderLocation: LatLng) {
        aMap.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(orderLocation, 18f, 0f, 0f)
            )
        )
        aMap.moveCamera(
            CameraUpdateFactory.scrollBy(
                0f,
                requireView().findViewById<MaxHeightLinearLayout>(R.id.groupOrderInfo).height
                    .toFloat() / 2
            )
        )
    }

    /**
     * Without a stored keeper location nothing happens. The first call creates the marker without
     * a label; later calls move it and show the info window.
     */
    private fun updateKeeperMarker(label: String, isTimeout: Boolean = false) {
        activityVM.keeperLocation?.let {
            if (keeperMarker != null) {
                keeperMarker!!.position = it
                showMarkerInfoWindow(it, label, isTimeout)
            } else {
                loadKeeperMarker(it)
            }
        }
    }

    /**
     * With a non-empty avatar url, this only starts the bitmap load, and the observer in
     * initObserver creates the marker when it arrives; otherwise the default icon is used at once.
     */
    private fun loadKeeperMarker(latLng: LatLng) {
        activityVM.order?.let {
            val headUrl = it.headUrl
            if (!headUrl.isNullOrEmpty()) {
                ImageLoadUtils.loadCircleImageBitmap(requireContext(), headUrl)
            } else {
                initKeeperMarker(latLng, null)
            }
        } ?: kotlin.run {
            initKeeperMarker(latLng, null)
        }
    }

    @Synchronized
    private fun initKeeperMarker(latLng: LatLng, bitmap: Bitmap?) {
        if (keeperMarker == null) {
            keeperMarker = aMap.addMarker(MarkerOptions().position(latLng)
                .draggable(false)
                .anchor(0f, 1.0f)
                .apply {
                    if (bitmap != null) {
                        icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    } else {
                        icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_house_keeper_male))
                    }
                }
                .setFlat(false)
            )
        }
    }

    /**
     * The width of the marker's first icon, or 0 if it has none, is handed to the info window
     * adapter through the marker's object together with the label and timeout flag; showInfoWindow
     * then has the map display it.
     */
    private fun showMarkerInfoWindow(latLng: LatLng, label: String, isTimeout: Boolean = false) {
        keeperMarker?.run {
            val width = icons.getOrNull(0)?.width ?: 0
            `object` = KeeperLocationInfoWindowAdapter.InfoWindowInfo(
                latLng,
                label,
                width,
                isTimeout
            )
            showInfoWindow()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // MapView must get onCreate with the saved state before the map is used, and super runs
        // initView, which already adds markers. Resume, pause, save and destroy are forwarded
        // below.
        view.findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        // The view is still there here; in onDestroy it is already gone.
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
        super.onDestroyView()
    }

    /**
     * Clearing the flag here stops keeper location from being requested once the fragment is gone;
     * onDestroyView leaves it set.
     */
    override fun onDestroy() {
        activityVM.needGetKeeperLocation = false
        super.onDestroy()
    }

    /**
     * The map state goes into the same bundle and comes back through MapView.onCreate in
     * onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        requireView().findViewById<MapView>(R.id.mapView)?.onSaveInstanceState(outState)
    }

    /**
     * Forwarded after super so the map resumes along with the fragment.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<MapView>(R.id.mapView)?.onResume()
    }

    /**
     * Forwarded so the map pauses along with the fragment.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<MapView>(R.id.mapView)?.onPause()
    }

}
