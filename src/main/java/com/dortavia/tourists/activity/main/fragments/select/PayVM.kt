/*
 * Holds both payment channels for one order. The request objects fetch Alipay or WeChat parameters
 * by orderId and publish them on their own LiveData, which this class re-exposes. Alipay is paid
 * through payWithAli, which runs the blocking payV2 call off the main thread and posts its
 * resultStatus to payLiveData. WeChat is paid through payWithWeChat, which only registers the app
 * and sends a PayReq, so its outcome is not posted here.
 */
package com.dortavia.tourists.activity.main.fragments.select

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alipay.sdk.app.PayTask
import com.dortavia.tourists.repository.bean.AliPayParams
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.PayResult
import com.dortavia.tourists.repository.bean.WeChatPayParams
import com.dortavia.tourists.repository.request.AliPayRequest
import com.dortavia.tourists.repository.request.WeChatPayRequest
import com.dortavia.tourists.vm.BaseViewModel
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PayVM : BaseViewModel() {

    private val aliPayParamsRequest = AliPayRequest()

    private val weChatPayRequest = WeChatPayRequest()

    private val payLiveDataMutable = MutableLiveData<String>()
    val payLiveData: LiveData<String> get() = payLiveDataMutable



    //获取支付宝支付参数
    fun getAliPayParams(orderId: String) {
        // Returns nothing. The response is delivered through aliPayParamsLiveData.
        aliPayParamsRequest.startAliPay(orderId)
    }

    //获取微信支付参数
    fun getWeChatPayParams(orderId: String) {
        weChatPayRequest.getParams(orderId)
    }

    //微信支付
    fun payWithWeChat(wxapi: IWXAPI, payParams: WeChatPayParams) {
        // The app is registered with the server-supplied appId before the request is sent.
        wxapi.registerApp(payParams.appId)
        val req = PayReq()
        req.appId = payParams.appId //微信开放平台审核通过的应用APPID
        req.partnerId = payParams.partnerId //微信支付分配的商户号
        req.prepayId =
                payParams.prepayId  //微信返回的支付交易会话ID  预支付订单
        req.nonceStr = payParams.nonceStr
        req.timeStamp = payParams.timeStamp
        req.packageValue = payParams.packageInfo
        req.sign = payParams.paySign
        wxapi.sendReq(req)
    }

    //支付宝支付
    fun payWithAli(task: PayTask, orderString: String) {
        // payV2 blocks, so it runs on the io scheduler. The result is observed on the main thread,
        // which makes the setValue calls below legal.
        val seq = Observable.just(task)
                .map {
                    return@map it.payV2(orderString, true)
                }

        seq.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Map<String, String>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(rawResult: Map<String, String>) {
                        // PayResult parses the raw map, and only its resultStatus is forwarded to
                        // observers.
                        val result = PayResult(rawResult)
                        payLiveDataMutable.value = result.resultStatus
                    }

                    override fun onError(e: Throwable) {
                        // Every exception collapses to one error code, which the fragment treats
                        // as failure because it differs from the success code.
                        payLiveDataMutable.value = ALI_PAY_ERROR_CODE
                    }

                    override fun onComplete() {
                    }
                })

    }

    /**
     * Both getters read the request's LiveData on each access, so observers attach to the request
     * object's own instance.
     */
    val aliPayParamsLiveData: LiveData<BaseResult<AliPayParams>> get() = aliPayParamsRequest.liveData

    val weChatPayParamsLiveData: LiveData<BaseResult<WeChatPayParams>> get() = weChatPayRequest.liveData

    companion object {
        /**
         * Statuses are compared as strings, so the value must match exactly.
         */
        const val ALI_PAY_SUCCESS_CODE = "9000"
        const val ALI_PAY_ERROR_CODE = "0000"
    }
}
