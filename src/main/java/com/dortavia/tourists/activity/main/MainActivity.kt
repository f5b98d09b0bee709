/*
 * Runs the home screen: an AMap map under a stack of bottom-panel fragments picked by the TYPE_
 * codes. Location starts only after request code 16 is granted. Each fix or user drag can recenter
 * the camera and reverse-geocode the visible center, and onGetMapCenterAddress accepts a result
 * only if its point still equals activityVM.mapCenterLatLngPoint. MainVM holds the shared camera
 * state: isMoveCameraByCode separates code-driven moves from gestures, and
 * isMoveCameraToCurLocation gates recentering. Housekeeper markers are reconciled against each
 * server result and get new icons when avatar bitmaps load, while adding or popping fragments
 * switches the top controls between home and panel modes.
 */
package com.dortavia.tourists.activity.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.view.View

import androidx.fragment.app.Fragment

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.RegeocodeResult
import com.autonavi.amap.mapcore.Inner_3dMap_location
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseFragment
import com.dortavia.tourists.activity.base.BaseMapActivity
import com.dortavia.tourists.activity.city.SelectCityActivity
import com.dortavia.tourists.activity.login.LoginActivity
import com.dortavia.tourists.activity.main.fragments.BaseMainFragment
import com.dortavia.tourists.activity.main.fragments.call.CallFragment
import com.dortavia.tourists.activity.main.fragments.calling.CallingFragment
import com.dortavia.tourists.activity.main.fragments.confirm.ConfirmCallFragment
import com.dortavia.tourists.activity.main.fragments.failed.CallFailedFragment
import com.dortavia.tourists.activity.main.fragments.select.CallSuccessFragment
import com.dortavia.tourists.activity.main.fragments.select.PayChoiceFragment
import com.dortavia.tourists.activity.main.fragments.service.AllServiceFragment
import com.dortavia.tourists.activity.main.fragments.voucher.VoucherSelectFragment
import com.dortavia.tourists.activity.user.UserHomeActivity
import com.dortavia.tourists.repository.bean.HouseKeeperService
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.net.AppConfig
import com.dortavia.tourists.service.UploadLocationService
import com.dortavia.tourists.ui.dialog.RedPacketDialog
import com.dortavia.tourists.utils.AssetsUtils
import com.dortavia.tourists.utils.ImageLoadUtils
import com.dortavia.tourists.vm.BaseFragmentActivityVM

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File
import java.math.BigDecimal

class MainActivity : BaseMapActivity<MainVM>() {
    /**
     * These codes are passed to activityVM.addFragment and resolved by getMainFragmentByType,
     * which builds a new fragment instance for each request.
     */
    companion object {
        const val TYPE_ALL_SERVICE = 1
        const val TYPE_CONFIRM_CALL = 2
        const val TYPE_CALLING = 3

        const val TYPE_CALL_RESULT_SUCCESS = 4
        const val TYPE_CALL_RESULT_FAILED = 5

        const val TYPE_PAY_CHOICE = 6

        const val TYPE_VOUCHER_SELECT = 7

        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    /**
     * Lazy, so mapView is read on first use, after the content view exists; every map call in this
     * class goes through this one instance.
     */
    private val aMap by lazy { mapView.map }

    /**
     * Housekeeper markers now on the map. Each carries its HouseKeeperService through setObject,
     * which is how the reconciliation and the avatar observer find it. Both of those change the
     * list only inside synchronized(houseKeeperMarkers).
     */
    private val houseKeeperMarkers = ArrayList<Marker>()
    /**
     * The marker whose info window is open, or null; the marker click listener uses it to toggle
     * windows.
     */
    private var infoWindowMarker: Marker? = null

    /**
     * Set while an unclaimed red packet is on offer and cleared when it is claimed or on logout;
     * toggleCallPage shows btnRedPacket again only while this is non-null.
     */
    var redPacketDialog: RedPacketDialog? = null

    override fun getContentViewRes(): Int = R.layout.activity_main
    override fun getFragmentContainerId(): Int = R.id.fragmentContainer
    override fun getFitSystemWindows(): Boolean = false

    override fun getMapView(): MapView {
        return findViewById(R.id.mapView)
    }

    override fun createActivityVM(): MainVM {
        return getActivityScopeViewModel(MainVM::class.java)
    }

    override fun createMainFragment(): BaseFragment {
        return CallFragment()
    }

    override fun getMainFragmentByType(type: Int): Fragment? {
        return when (type) {
            TYPE_ALL_SERVICE -> AllServiceFragment()
            TYPE_CONFIRM_CALL -> ConfirmCallFragment()
            TYPE_CALLING -> CallingFragment()
            TYPE_CALL_RESULT_SUCCESS -> CallSuccessFragment()
            TYPE_CALL_RESULT_FAILED -> CallFailedFragment()
            TYPE_PAY_CHOICE -> PayChoiceFragment()
            TYPE_VOUCHER_SELECT -> VoucherSelectFragment()
            else -> super.getMainFragmentByType(type)
        }
    }

    /**
     * With location services off, no permission is requested and the city label shows the limit
     * text. Otherwise request code 16 leads to onPermissionRequestCallBack, which starts map
     * location on a grant.
     */
    override fun initView() {
        super.initView()
        initMapView()
        if (isLocationEnable()) {
            requestPermission(16, Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            showToast(R.string.location_off)
            tvCity.setText(R.string.location_permission_limit)
        }
    }

    override fun initListener() {
        super.initListener()
        btnUserCenter.setOnClickListener {
            if (JYUser.getInstance().isLogin()) {
                UserHomeActivity.open(this)
            } else {
                LoginActivity.open(this)
            }
        }
        // Delegates to the top BaseMainFragment's back; if the top fragment is not one, or back
        // yields null, the VM pops with MAIN_RELEASE instead.
        btnBack.setOnClickListener {
            (getPeekFragment() as? BaseMainFragment)?.back(it)
                ?: activityVM.popFragment(BaseFragmentActivityVM.PopType.MAIN_RELEASE)
        }
        btnRedPacket.setOnClickListener {
            redPacketDialog?.show()
        }
        // The city picker opens only when location is on and the permission is granted. Otherwise
        // the permission is requested with the same code 16, so a grant starts map location and
        // does not open the picker.
        tvCity.setOnClickListener {
            if (!isLocationEnable()) {
                showToast(R.string.location_off)
                return@setOnClickListener
            }
            if (packageManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageName) == PackageManager.PERMISSION_GRANTED) {
                SelectCityActivity.open(this, 16)
            } else {
                requestPermission(16, Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
        btnMapLocation.setOnClickListener {
            // The camera is not moved here; the listener in initMapLocation recenters on a later
            // fix only if activityVM.isMoveCameraToCurLocation() returns true.
            activityVM.resetLocationTimes()
        }
    }

    /**
     * Hot services load for every user. Logged-in users also fetch the red packet and the calling
     * order, refresh user info and start UploadLocationService.
     */
    override fun requestPageInfo() {
        super.requestPageInfo()
        activityVM.getHotService()
        if (JYUser.getInstance().isLogin()) {
            activityVM.getRedPacket()
            activityVM.getCallingOrder()
            applicationVM.updateUserInfo()
            UploadLocationService.startForUpload(this)
        }
    }

    /**
     * For a logged-in user, a new intent refreshes the red packet and the servicing order; the
     * calling order is not fetched again here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (JYUser.getInstance().isLogin()) {
            activityVM.getRedPacket()
            activityVM.getServicingOrder()
        }
    }

    override fun initObserver() {
        super.initObserver()
        // Copies the two style files out of assets. The style is applied only when the LiveData
        // reports true, and it points at the same file names under AppConfig.getAMapStylePath().
        AssetsUtils.copyAmpStyleAppFile(
            assets,
            "style.data",
            "style_extra.data"
        ).observe(this) {
            if (it) {
                aMap.setCustomMapStyle(
                    CustomMapStyleOptions().apply {
                        setEnable(true)
                        setStyleDataPath(
                            File(
                                AppConfig.getAMapStylePath(),
                                "style.data"
                            ).absolutePath
                        )
                        setStyleExtraPath(
                            File(
                                AppConfig.getAMapStylePath(),
                                "style_extra.data"
                            ).absolutePath
                        )
                    }
                )
            }
        }
        // The button and dialog appear only for a packet that is not yet gained and has a ticket.
        // The amount drops trailing zeros: a price of 10.50 shows as "10.5", and 20.00 shows as
        // "20" because toPlainString avoids the "2E+1" form.
        observerHttpLiveData(activityVM.getRedPacketLiveData(), false) {
            if (it != null && !it.isGainFlag() && it.getTicket() != null) {
                btnRedPacket.visibility = View.VISIBLE
                tvRedPacketAmount.text =
                    getString(
                        R.string.red_packet_amount,
                        BigDecimal(it.getTicket().getPrice()).stripTrailingZeros().toPlainString()
                    )
                // The dialog opens at once. Its first callback claims the ticket behind a progress
                // dialog, and the receive-ticket observer handles the answer. The second callback
                // hides the button and stores the close time stamp.
                redPacketDialog = RedPacketDialog(this, it.getTicket(), {
                    showProgressDialog()
                    activityVM.receiveRedPacket(it.getTicket().getId())
                }, {
                    btnRedPacket.visibility = View.GONE
                    activityVM.saveCloseRedPacketTimeStamp()
                }).apply {
                    show()
                }
            }
        }
        // A location change updates the VM, recenters with the bottom-panel offset, shows the city
        // name and calls setCameraToCurLocation(true).
        activityVM.getLocationChangeLiveData().observe(this) {
            activityVM.setLocation(it.cityCode, it.cityName, it.latitude, it.longitude)
            updateMapCenterCamera(LatLng(it.latitude, it.longitude))
            tvCity.text = it.cityName
            activityVM.setCameraToCurLocation(true)
        }
        //附近管家信息
        observerHttpLiveData(
            activityVM.getHouseKeeperLiveData(),
            false,
            false,
            null,
            null
        ) { item, key ->
            if (key == activityVM.lastKeeperKey) {
                // Results whose key differs from activityVM.lastKeeperKey are ignored. Markers
                // whose keeper ID is absent from the result leave the map. Matching ones only
                // move, and their entries are removed from the incoming list, so what remains is
                // only new keepers, which are added after. Example: markers A and B with a result
                // of A and C: B is removed, A moves, C is added. Markers without a
                // HouseKeeperService object are skipped and kept.
                synchronized(houseKeeperMarkers) {
                    val removeList = ArrayList<Marker>()
                    for (marker in houseKeeperMarkers) {
                        val keeper = marker.getObject() as? HouseKeeperService ?: continue
                        val data = item?.getMembers()?.find { it.getKeeperId() == keeper.getKeeperId() }
                        if (data == null) {//没有数据说明这个马克已经不需要
                            removeList.add(marker)
                            marker.remove()
                        } else {//数据已经更新了 所以只需要动了下位置就可以
                            marker.position = LatLng(data.getLantitude(), data.getLongtitude())
                            item?.getMembers()?.remove(data)
                        }
                    }
                    // Removal is deferred until the loop ends so the list is not changed while it
                    // is being iterated.
                    this.houseKeeperMarkers.removeAll(removeList)
                    item?.getMembers()?.let {
                        it.forEach {
                            addHouseKeeperMarker(it)
                        }
                    }
                }
            }
        }
        //正在呼叫的订单
        observerHttpLiveData(activityVM.getCallingLiveData(), false) {
            // A non-empty order server ID is stored as callOrderId and pushes the calling panel; a
            // null or empty ID changes nothing.
            it?.getOrderServerId()?.takeIf { it.isNotEmpty() }?.let {
                activityVM.callOrderId = it
                activityVM.addFragment(TYPE_CALLING)
            }
        }
        //领取红包
        observerHttpLiveData(activityVM.getReceiveTicketLiveData(), true) {
            // Clearing the dialog also stops toggleCallPage from showing the red packet button
            // again.
            redPacketDialog = null
            btnRedPacket.visibility = View.GONE
            showToast(R.string.red_packet_get_success)
        }

        //更新用户头像
        observerHttpLiveData(applicationVM.userInfoLiveData, false) {
            // Puts the user's avatar into the user-center button, with ic_user_center as the
            // fallback resource.
            ImageLoadUtils.loadCircleCenterCropHttpUrl(
                this,
                it?.getHeadUrl(),
                btnUserCenter, R.mipmap.ic_user_center
            )
        }

        // Avatar bitmaps requested by addHouseKeeperMarker arrive here. Each marker whose keeper
        // head URL equals the loaded URL is removed and re-added with the bitmap. filter makes a
        // copy, so removing from houseKeeperMarkers inside forEach is allowed. Because the bitmap
        // is non-null, the re-add starts no new load.
        ImageLoadUtils.getBitmapLiveData().observe(this) { imageBitmap ->
            imageBitmap.bitmap?.let { bitmap ->
                synchronized(houseKeeperMarkers) {
                    //先删除，后添加
                    houseKeeperMarkers.filter {
                        (it.getObject() as? HouseKeeperService)?.getHeadUrl() == imageBitmap.url
                    }.forEach {
                        houseKeeperMarkers.remove(it)
                        it.remove()
                        (it.getObject() as? HouseKeeperService)?.let {
                            addHouseKeeperMarker(it, bitmap)
                        }
                    }
                }
            }
        }

    }

    /**
     * Anchor (0, 1) puts the icon's bottom-left corner on the keeper's position. Without a bitmap,
     * the marker gets the default icon and an async avatar load starts, whose result replaces this
     * marker through the getBitmapLiveData observer.
     */
    private fun addHouseKeeperMarker(keeperService: HouseKeeperService, bitmap: Bitmap? = null) {
        val marker = aMap.addMarker(
            MarkerOptions()
                .position(LatLng(keeperService.getLantitude(), keeperService.getLongtitude()))
                .draggable(false)
                .anchor(0F, 1F)
                .apply {
                    bitmap?.let {
                        this.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    } ?: kotlin.run {
                        this.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_house_keeper_male))
                        // A null or empty head URL keeps the default icon and skips the load.
                        if (keeperService.getHeadUrl().isNullOrEmpty()) {
                            return@run
                        }
                        ImageLoadUtils.loadCircleImageBitmap(
                            this@MainActivity,
                            keeperService.getHeadUrl()
                        )
                    }
                }
                .setFlat(false)
        )
        // Attaching the keeper lets the reconciliation and the avatar observer match this marker
        // later.
        marker.setObject(keeperService)
        this.houseKeeperMarkers.add(marker)
    }

    /**
     * The flag is set first so the camera listener treats the move as code-driven. The second move
     * scrolls by half the container height so the target sits at the center of the area above the
     * panel. Example: map 2000 px tall, container 800: scrolling 400 moves the target from y 1000
     * to 600, which is (2000 - 800) / 2.
     */
    private fun updateMapCenterCamera(latLng: LatLng) {
        activityVM.isMoveCameraByCode = true
        //移动到指定位置并设置缩放级别
        aMap.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(latLng, 18F, 0F, 0F)
            )
        )
        //按底部容器高度的一半平移地图
        aMap.moveCamera(CameraUpdateFactory.scrollBy(0F, fragmentContainer.height / 2F))
    }

    /**
     * Turns off the built-in controls and tilt and rotate gestures, and installs the info window
     * adapter, the camera listener and the marker toggle.
     */
    private fun initMapView() {
        aMap.apply {
            uiSettings.isMyLocationButtonEnabled = false// 不显示默认的定位按钮
            uiSettings.isTiltGesturesEnabled = false// 禁止倾斜
            uiSettings.isRotateGesturesEnabled = false// 禁止旋转
            uiSettings.isZoomControlsEnabled = false// 不显示缩放按钮
            setInfoWindowAdapter(InfoWindowAdapter(this@MainActivity))
            setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChange(position: CameraPosition) {
                    // Only gestures reach this branch; they call
                    // activityVM.setCameraToCurLocation(true).
                    if (!activityVM.isMoveCameraByCode) {
                        //手动移动地图
                        activityVM.setCameraToCurLocation(true)
                    }
                }

                // A code-driven move only clears the flag. A user move takes the point at the
                // center of the area above the bottom container, turns it into a LatLng, stores it
                // as mapCenterLatLngPoint and starts reverse geocoding. Example: map 1080 by 2000
                // with an 800 container gives point (540, 600).
                override fun onCameraChangeFinish(position: CameraPosition) {
                    //当手动移动地图时，更新当前中心点位置及根据定位到的中心点改变地址
                    if (activityVM.isMoveCameraByCode) {
                        activityVM.isMoveCameraByCode = false
                    } else {
                        //底部容器以上可见区域的中心点
                        val point = Point(
                            (mapView.width / 2F).toInt(),
                            ((mapView.height - fragmentContainer.height) / 2F).toInt()
                        )

                        //更新定位中心点位置，通过逆地址编码获取地址信息方便给用户展示
                        aMap.projection.fromScreenLocation(point).apply {
                            val latLonPoint = LatLonPoint(latitude, longitude)
                            activityVM.mapCenterLatLngPoint = latLonPoint
                            searchAddressInfo(latLonPoint)
                        }
                    }
                }

            })
            // Tapping the open marker closes its window. Tapping another closes the previous
            // window and opens the new one. Returning true marks the click as consumed.
            setOnMarkerClickListener {
                if (it == infoWindowMarker) {
                    infoWindowMarker = null
                    it.hideInfoWindow()
                } else {
                    infoWindowMarker?.hideInfoWindow()
                    it.showInfoWindow()
                    infoWindowMarker = it
                }
                return@setOnMarkerClickListener true
            }
        }
    }

    /**
     * Called only after request code 16 is granted. Only Inner_3dMap_location fixes are handled.
     * Recentering and geocoding happen only when the VM allows it, and every handled fix goes to
     * applicationVM.setLocationInfo.
     */
    private fun initMapLocation() {
        aMap.apply {
            isMyLocationEnabled = true
            myLocationStyle =
                MyLocationStyle()
                    .interval(3000)
                    .myLocationIcon(
                        BitmapDescriptorFactory.fromResource(R.mipmap.ic_my_location)
                    )//定位的小图标
                    .myLocationType(6)
                    .radiusFillColor(Color.TRANSPARENT)//定位精度范围的填充颜色
                    .strokeWidth(0F)// 设置精度范围的边框宽度
            setOnMyLocationChangeListener { location ->
                (location as? Inner_3dMap_location)?.let { loc ->
                    if (activityVM.isMoveCameraToCurLocation()) {
                        updateMapCenterCamera(LatLng(loc.latitude, loc.longitude))
                        LatLonPoint(loc.latitude, loc.longitude).let {
                            activityVM.mapCenterLatLngPoint = it
                            searchAddressInfo(it)
                        }
                        activityVM.setCameraToCurLocation()
                    }
                    applicationVM.setLocationInfo(loc)
                }
            }
        }
    }

    /***************** 首页不同逻辑 */
    override fun onGetMapCenterAddress(result: RegeocodeResult) {
        // A result whose query point is not the latest mapCenterLatLngPoint is dropped, so a slow
        // earlier lookup cannot overwrite the address of a later drag. UI changes are posted with
        // runOnUiThread.
        result.regeocodeQuery.point.let {
            if (it == activityVM.mapCenterLatLngPoint) {
                runOnUiThread {
                    result.regeocodeAddress.let { address ->
                        tvCity.text = address.city
                        activityVM.setLocation(
                            address.cityCode,
                            address.city,
                            it.latitude,
                            it.longitude
                        )
                        activityVM.setMapCameraChangeAddress(address.formatAddress)
                    }
                }
            }
        }
    }

    /***************** /首页不同逻辑 */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // On code 16 with RESULT_OK, the picked city and LatLng are applied. The camera moves
        // directly, not through updateMapCenterCamera, so isMoveCameraByCode is not set and no
        // panel offset is applied. The camera listener then handles this move as it handles a
        // drag.
        when (requestCode) {
            16 -> {
                if (resultCode != Activity.RESULT_OK) return
                SelectCityActivity.decodeIntentResult(data)?.let { (city, latLng) ->
                    tvCity.text = city.getCityName()
                    aMap.moveCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition(latLng, 18F, 0F, 0F)
                        )
                    )
                    activityVM.setCameraToCurLocation(true)
                    activityVM.setLocation(
                        city.getCityId(),
                        city.getCityName(),
                        latLng.latitude,
                        latLng.longitude
                    )
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Code 16 starts map location on a grant and shows the limit text on a denial. Every code is
     * passed to super afterwards.
     */
    override fun onPermissionRequestCallBack(requestCode: Int, hasPermission: Boolean) {
        when (requestCode) {
            16 -> {
                if (hasPermission) {
                    initMapLocation()
                } else {
                    tvCity.setText(R.string.location_permission_limit)
                }
            }
        }
        super.onPermissionRequestCallBack(requestCode, hasPermission)
    }

    /**
     * After a push, the top controls follow showBackIcon of the new top fragment. The center pin
     * is hidden whenever a panel is added.
     */
    override fun onAddFragment(type: Int) {
        super.onAddFragment(type)
        (getPeekFragment() as? BaseMainFragment)?.let {
            toggleCallPage(it.showBackIcon())
        }
        ivMapCenter.visibility = View.GONE//添加页面时隐藏地图中心点icon
    }

    /**
     * After a pop, the center pin shows only when CallFragment is on top.
     */
    override fun onPopFragment(type: Int) {
        super.onPopFragment(type)
        (getPeekFragment() as? BaseMainFragment)?.let {
            toggleCallPage(it.showBackIcon())
        }
        if (getPeekFragment() is CallFragment) {//约车页面显示地图中心点icon
            ivMapCenter.visibility = View.VISIBLE
        } else {
            ivMapCenter.visibility = View.GONE
        }
    }

    /**
     * The system back key acts like the panel's back while a panel is above CallFragment.
     */
    override fun onBackPressed() {
        // CallFragment and fragments that are not BaseMainFragment use the default back; other
        // panels get fragmentContainer as the view passed to back.
        val fragment = getPeekFragment()
        if (fragment is BaseMainFragment && fragment !is CallFragment) {
            fragment.back(fragmentContainer)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * True means panel mode, with only the back button visible. False restores the home controls,
     * and the red packet button comes back only while redPacketDialog exists.
     */
    private fun toggleCallPage(isToCall: Boolean) {
        if (isToCall) {
            btnBack.visibility = View.VISIBLE
            tvCity.visibility = View.GONE
            btnUserCenter.visibility = View.GONE
            btnRedPacket.visibility = View.GONE
            btnMapLocation.visibility = View.GONE
        } else {
            btnBack.visibility = View.GONE
            tvCity.visibility = View.VISIBLE
            btnUserCenter.visibility = View.VISIBLE
            btnMapLocation.visibility = View.VISIBLE
            if (redPacketDialog != null) {
                btnRedPacket.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Every command resets the avatar. "logout" only hides the red packet. Any other code, null
     * included, pops to home, restores the home controls and opens login.
     */
    override fun onPageFinishCommandFromLiveData(code: String?) {
        btnUserCenter.setImageResource(R.mipmap.ic_user_center)
        if (code == "logout") {
            btnRedPacket.visibility = View.GONE
            redPacketDialog = null
        } else {
            popToHomeFragment()
            // popToHomeFragment skips onPopFragment, so the home controls are restored here.
            toggleCallPage(false)
            ivMapCenter.visibility = View.VISIBLE
            LoginActivity.open(this)
        }
    }

}
