/*
 * Holds the main screen's state for calling a housekeeper (location and city, chosen service,
 * appointment time, order ids, payment amount) and hands the results of its network requests to
 * the screen as LiveData. setLocation is the entry point for position updates: it stores the
 * coordinates, fetches nearby keepers again once the user has moved at least 1500 m from the last
 * fetch point, and fetches hot services when a city name first appears. A counter limits how many
 * location fixes may move the map camera. UI selections (address, camera address, ticket, service)
 * are pushed into LiveData for observers.
 */
package com.dortavia.tourists.activity.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.dortavia.tourists.activity.main.address.AddressInfo
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.CallResult
import com.dortavia.tourists.repository.bean.KeeperService
import com.dortavia.tourists.repository.bean.MatchKeeper
import com.dortavia.tourists.repository.bean.NearbyHouseKeeperResult
import com.dortavia.tourists.repository.bean.OrderInfo
import com.dortavia.tourists.repository.bean.RedPacket
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.request.CallingOrderRequest
import com.dortavia.tourists.repository.request.HotServiceRequest
import com.dortavia.tourists.repository.request.NearbyHouseKeeperRequest
import com.dortavia.tourists.repository.request.ReceiveTicketRequest
import com.dortavia.tourists.repository.request.RedPacketRequest
import com.dortavia.tourists.repository.request.ServicingOrderRequest
import com.dortavia.tourists.vm.BaseFragmentActivityVM
import com.syretro.httplib.livedata.UnPeekLiveData

/**
 * 主页业务处理
 */
class MainVM : BaseFragmentActivityVM() {
    // 预约服务时间
    var appointTime: String? = null
    // 服务地点
    var serviceLocation: String? = null
    // 地图中心点
    var mapCenterLatLngPoint: LatLonPoint? = null
    // 记录地图是否通过代码移动镜头
    var isMoveCameraByCode = false
    // 是否预约服务
    var isAppointService = false
    // 纬度
    var lat = 0.0
        private set
    // 经度
    var lng = 0.0
        private set
    /**
     * Empty until setLocation supplies a city; setLocation treats the change of cityName from
     * empty to non-empty as the first city.
     */
    var cityCode = ""
        private set
    var cityName = ""
        private set
    var address = ""
    // 用户选择的服务
    var callService: KeeperService? = null
    // 叫服务成功后缓存包含的想要服务数据
    var keepers: List<MatchKeeper>? = null
    // 叫服务订单 id
    var callOrderId: String? = null
    // 正在服务的订单 id
    var orderId: String? = null
    // 支付金额
    var payAmount: String? = null
    /** 上一次获取附近管家的标识*/
    var lastKeeperKey: String? = null

    // 记录上次获取附近管家的坐标 (当前坐标与上次获取附近管家的坐标差距>=1500米时，再次重新获取附近管家)
    private var nearbyKeeperLat = 0.0
    /**
     * Both start at 0.0, so the first setLocation at a real position far from latitude 0,
     * longitude 0 measures well over 1500 m and fetches keepers at once.
     */
    private var nearbyKeeperLng = 0.0
    // 当前坐标与上次获取附近管家的坐标差距>=1500米时，再次重新获取附近管家
    private val requestHouseKeeperDistance = 1500
    // 当前是第几次定位，用于判断地图是否移动镜头到定位点
    private var locationTimes = 0
    // 地图定位获取当前经纬后，移动镜头的最大次数
    private val maxLocationTimes = 5

    /**
     * Each request is created on first use and exposes its own liveData, which the getters below
     * return directly rather than copying results.
     */
    private val redPacketRequest by lazy { RedPacketRequest() }
    private val receiveTicketRequest by lazy { ReceiveTicketRequest() }
    private val servicingOrderRequest by lazy { ServicingOrderRequest() }
    private val hotServiceRequest by lazy { HotServiceRequest() }
    private val callingOrderRequest by lazy { CallingOrderRequest() }
    private val houseKeeperRequest by lazy { NearbyHouseKeeperRequest() }
    private val addressChangeLiveData by lazy { MutableLiveData<AddressInfo>() }
    private val mapCameraAddressLiveData by lazy { MutableLiveData<String>() }
    private val ticketSelectLiveData by lazy { UnPeekLiveData<RedPacket.Ticket>() }
    private val serviceLiveData by lazy { MutableLiveData<KeeperService>() }

    /**
     * 重置叫服务数据，resetAppointTime 为 true 时同时重置预约时间
     */
    fun resetCallService(resetAppointTime: Boolean = true) {
        // The default is true, so a plain call clears both the appointment time and the chosen
        // service.
        if (resetAppointTime) {
            appointTime = null
        }

        callService = null
    }

    /**
     * 选择的卡券
     */
    fun selectTicket(ticket: RedPacket.Ticket) {
        ticketSelectLiveData.value = ticket
    }

    /**
     * Stores the close time under the current user's id; getRedPacket asks
     * LocalRepo.isShowRedPacket with the same id before requesting.
     */
    fun saveCloseRedPacketTimeStamp() {
        LocalRepo.saveUserCloseRedPacketTimeStamp(JYUser.getInstance().userId)
    }

    fun setServiceSelect(service: KeeperService) {
        callService = service
        // callService keeps the choice for later reads, while the LiveData notifies observers;
        // setting value must happen on the main thread.
        serviceLiveData.value = service
    }

    fun getRedPacket() {
        // When LocalRepo says not to show the packet for this user, no request is made and
        // getRedPacketLiveData receives nothing new.
        if (LocalRepo.isShowRedPacket(JYUser.getInstance().userId)) {
            redPacketRequest.getRedPacketEnable()
        }
    }

    fun receiveRedPacket(id: String) {
        receiveTicketRequest.receiveTicket(id)
    }

    fun getCallingOrder() {
        callingOrderRequest.getCallingOrder()
    }

    fun getServicingOrder() {
        servicingOrderRequest.request()
    }

    fun getHotService() {
        // Uses the values last given to setLocation; before that they are empty strings and 0.0.
        hotServiceRequest.getHotService(cityName, cityCode, lat.toString(), lng.toString())
    }

    private fun getHouseKeeper() {
        // Records the fetch point so setLocation can measure later moves against it; the key
        // returned by query is kept in lastKeeperKey.
        nearbyKeeperLat = lat
        nearbyKeeperLng = lng
        lastKeeperKey = houseKeeperRequest.query(cityName, cityCode, lat.toString(), lng.toString())
    }

    fun getLocationChangeLiveData(): LiveData<AddressInfo> {
        return addressChangeLiveData
    }

    val mapCameraChangeLiveData: LiveData<String>
        get() = mapCameraAddressLiveData

    val ticketLiveData: UnPeekLiveData<RedPacket.Ticket>
        get() = ticketSelectLiveData

    val serviceSelectLiveData: LiveData<KeeperService>
        get() = serviceLiveData

    fun getRedPacketLiveData(): LiveData<BaseResult<RedPacket>> {
        return redPacketRequest.liveData
    }

    fun getReceiveTicketLiveData(): LiveData<BaseResult<Any>> {
        return receiveTicketRequest.unPeekLiveData
    }

    val servicingOrderLiveData: LiveData<BaseResult<List<OrderInfo>>>
        get() = servicingOrderRequest.liveData

    fun getCallingLiveData(): LiveData<BaseResult<CallResult>> {
        return callingOrderRequest.liveData
    }

    val hotServiceLiveData: LiveData<BaseResult<List<KeeperService>>>
        get() = hotServiceRequest.liveData

    fun getHouseKeeperLiveData(): LiveData<BaseResult<NearbyHouseKeeperResult>> {
        return houseKeeperRequest.liveData
    }

    /**
     * True for the first five counted fixes after resetLocationTimes: locationTimes 4 gives true,
     * 5 gives false.
     */
    fun isMoveCameraToCurLocation() = locationTimes < maxLocationTimes

    fun setCameraToCurLocation(isDisableMoveCamera: Boolean = false) {
        // Passing true jumps straight to the limit, so no more camera moves are allowed until
        // resetLocationTimes; otherwise one more fix is counted.
        if (isDisableMoveCamera)
            locationTimes = maxLocationTimes
        else
            locationTimes++
    }

    fun resetLocationTimes() {
        locationTimes = 0
    }

    fun setLocation(cityCode: String, cityName: String, lat: Double, lng: Double) {
        // Hot services were first asked before any city was known, so they are asked again for the first city.
        val isFirstCity = this.cityName.isEmpty() && cityName.isNotEmpty()
        this.lat = lat
        this.lng = lng
        this.cityCode = cityCode
        this.cityName = cityName
        // 当前坐标与上次获取附近管家的坐标差距>=requestHouseKeeperDistance，则再次重新获取附近管家
        if (AMapUtils.calculateLineDistance(LatLng(lat, lng), LatLng(nearbyKeeperLat, nearbyKeeperLng)) >= requestHouseKeeperDistance) {
            getHouseKeeper()
        }
        if (isFirstCity) {
            getHotService()
        }
    }

    fun onAddressSelect(address: AddressInfo) {
        // Each selection replaces the previous value, and active observers receive the new
        // AddressInfo.
        addressChangeLiveData.value = address
    }

    /**
     * 地图镜头变化之后获取的地址
     */
    fun setMapCameraChangeAddress(address: String) {
        mapCameraAddressLiveData.value = address
    }
}
