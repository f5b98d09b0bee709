/*
 * Backs an order detail screen: it keeps the current order, exposes LiveData from the order
 * detail, keeper location and keeper service requests, and passes one-shot UI events (voucher
 * choice, append-service payment) through UnPeekLiveData. getOrderDetail(true) starts a one-second
 * timer that posts a countdown label or an arrive-timeout flag each tick and, every 30 ticks from
 * tick 0, reloads the detail and optionally the keeper location. Each loaded OrderDetail is handed
 * to onOrderDetailUpdate, which swaps the detail fragment only when the map or no-map type changes
 * and then posts a UI handler for it. onDestroy stops the timer.
 */
package com.dortavia.tourists.activity.order.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.amap.api.maps.model.LatLng
import com.dortavia.tourists.activity.order.detail.fragment.handler.BaseUIHandler
import com.dortavia.tourists.activity.order.detail.fragment.handler.UIHandlerFactory
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.KeeperLocation
import com.dortavia.tourists.repository.bean.KeeperServiceDetail
import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.repository.bean.RedPacket
import com.dortavia.tourists.repository.request.KeeperLocationRequest
import com.dortavia.tourists.repository.request.KeeperServiceRequest
import com.dortavia.tourists.repository.request.OrderDetailRequest
import com.dortavia.tourists.utils.OrderStatus
import com.dortavia.tourists.vm.BaseFragmentActivityVM
import com.syretro.httplib.livedata.UnPeekLiveData

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class OrderDetailVM : BaseFragmentActivityVM() {
    var orderId: String = ""
    var order: OrderDetail? = null
        private set
    private val detailRequest = OrderDetailRequest()
    private val keeperServiceRequest = KeeperServiceRequest()
    var keeperLocation: LatLng? = null

    /**
     * Last fragment type added by onOrderDetailUpdate, compared on each update so the fragment is
     * replaced only when the type changes.
     */
    private var lastFragmentType: Int = -1


    val uiHandlerLiveData = MutableLiveData<BaseUIHandler>()
    val showServiceLiveData = MutableLiveData<String>()

    private var disposable: Disposable? = null


    //是否需要位置
    var needGetKeeperLocation: Boolean = false
        set(value) {
            field = value
            // Setting true fetches the location at once instead of waiting for the next 30-tick
            // refresh. Setting true again fetches again, and setting false fetches nothing.
            if (needGetKeeperLocation)
                keeperLocationRequest.getKeeperLocation(orderId)
        }

    var appendService: KeeperServiceDetail? = null


    /**
     * Built on first use, which may be the needGetKeeperLocation setter, keeperLocationLiveData or
     * the timer.
     */
    private val keeperLocationRequest by lazy {
        KeeperLocationRequest()
    }

    val btnClickLiveData = UnPeekLiveData<String>()

    private val countdownLiveData = UnPeekLiveData<String>()

    val timerLiveData: UnPeekLiveData<String>
        get() = countdownLiveData


    /**
     * null means the user chose no voucher.
     */
    val voucherLiveData = UnPeekLiveData<RedPacket.Ticket?>()

    data class AppendServicePayInfo(val orderId: String, val payAmount: String?)

    /**
     * Not sticky, so a detail fragment created later (map and no-map swap) does not replay the last
     * payment and reopen the payment dialog.
     */
    private val appendServicePayMutableLiveData = UnPeekLiveData<AppendServicePayInfo>()

    val appendServicePayLiveData: UnPeekLiveData<AppendServicePayInfo>
        get() = appendServicePayMutableLiveData

    fun onSelectVoucher(voucher: RedPacket.Ticket?) {
        // A null voucher is passed on too, so choosing none clears the previous selection.
        voucherLiveData.value = voucher
    }

    fun payForAppendService(orderId: String, payAmount: String?) {
        appendServicePayMutableLiveData.value = AppendServicePayInfo(orderId, payAmount)
    }

    val detailLiveData: LiveData<BaseResult<OrderDetail>>
        get() = detailRequest.liveData

    val keeperLocationLiveData: LiveData<BaseResult<KeeperLocation>>
        get() = keeperLocationRequest.liveData

    val keeperServiceLiveData: LiveData<BaseResult<List<KeeperServiceDetail>>>
        get() = keeperServiceRequest.liveData

    /**
     * Before any detail has loaded, order is null and a null merchantId is passed to the request.
     */
    fun getKeeperService() = keeperServiceRequest.getService(order?.merchantId)

    /**
     * With isInit the detail is not requested here: the timer's first tick fires at once with t =
     * 0, and 0 % 30 == 0 makes it request the detail.
     */
    fun getOrderDetail(isInit: Boolean = false) {
        if (isInit) {
            startTimer()
        } else {
            detailRequest.getOrderDetail(orderId)
        }

    }

    /**
     * The fragment is swapped before order is assigned and the UI handler posted. For example, a
     * paid offline order inside its appointment time gets the map fragment; if a later refresh
     * yields the no-map type, the main fragment is popped and the new one added.
     */
    fun onOrderDetailUpdate(order: OrderDetail) {
        val fragmentType = getFragmentTypeByInfo(order)
        if (fragmentType != lastFragmentType) {
            popFragment(PopType.MAIN_RELEASE)
            addFragment(fragmentType)
            lastFragmentType = fragmentType
        }

        this.order = order
        uiHandlerLiveData.value = UIHandlerFactory.getUIHandlerByOrder(order)
    }


    private fun getFragmentTypeByInfo(order: OrderDetail): Int {
        // Reads the current clock, so the same order can change from the no-map type to the map
        // type on a later refresh just because time has passed.
        if (order.isOfflineOrder() && order.status == OrderStatus.ORDER_STATUS_PAY && order.isEnterAppointTime(System.currentTimeMillis())) {
            return OrderDetailActivity.TYPE_DETAIL_WITH_MAP
        }

        return OrderDetailActivity.TYPE_DETAIL_WITHOUT_MAP

    }

    val arriveTimeoutLiveData = UnPeekLiveData<Boolean>()


    private fun startTimer() {
        // Emits 0 immediately, then 1, 2, 3 and so on once per second; values are handled on the
        // main thread.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<Long> {
                    override fun onNext(t: Long) {
                        // A timed-out order takes priority and posts true on every tick while it
                        // stays timed out; otherwise only a non-empty countdown label is posted.
                        if (order != null && order!!.isTimeoutForArrive()) {
                            arriveTimeoutLiveData.value = true
                        } else {
                            order?.getCountdownLabel()?.let {
                                if (!it.isNullOrEmpty()) {
                                    countdownLiveData.value = it
                                }
                            }
                        }

                        // Refresh location and order detail every 30 ticks
                        if (needGetKeeperLocation && t % 30 == 0L)
                            // Ticks 0, 30, 60 and so on, about every 30 seconds, while a location
                            // is wanted.
                            keeperLocationRequest.getKeeperLocation(orderId)

                        if (t % 30 == 0L)
                            detailRequest.getOrderDetail(orderId)
                    }

                    // Kept so onDestroy can stop the interval.
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {

                    }

                })
    }


    /**
     * The owner must call this, or the interval keeps ticking and issuing requests.
     */
    fun onDestroy() {
        disposable?.dispose()
        disposable = null
    }
}
