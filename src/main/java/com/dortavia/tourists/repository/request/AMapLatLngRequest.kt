/*
 * Looks up a city's coordinates on the AMap host and turns the geocoding reply into a BaseResult
 * holding one LatLng. requestLatLng sends the city through getAmapGps and doRequest under a new
 * key, and getSubscriber pairs that key with mCallback. convertResultToLiveData then maps the
 * reply, using createErrorResultToLiveData whenever no coordinate could be read.
 */
package com.dortavia.tourists.repository.request

import com.amap.api.maps.model.LatLng
import com.dortavia.tourists.repository.bean.AmapLocationBean
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.net.AppConfig
import com.dortavia.tourists.repository.net.HttpUrlService
import com.syretro.httplib.request.BaseRequest
import com.syretro.httplib.subscriber.BaseSubscriber

/**
 * 高德地图根据城市名获取经纬度
 */
class AMapLatLngRequest : BaseRequest<AmapLocationBean, BaseResult<LatLng>>() {
    override fun convertResultToLiveData(result: AmapLocationBean): BaseResult<LatLng> {
        var latLng: LatLng? = null
        var errorInfo = ""
        // Only status "1" counts as success; any other status passes the server's info text on as
        // the message.
        if ("1" == result.status) {
            if (result.geocodes != null && result.geocodes.isNotEmpty()) {
                // Only the first geocode is read, in "lng,lat" order, so "116.4,39.9" becomes
                // LatLng(39.9, 116.4).
                val latAndLngs = result.geocodes[0].location?.split(",")
                if (latAndLngs?.size == 2) {
                    latLng = LatLng(latAndLngs[1].toDouble(), latAndLngs[0].toDouble())
                } else {
                    errorInfo = "经纬度数据有误！"
                }
            } else {
                errorInfo= "无法查询该城市的经纬度！"
            }
        } else {
            errorInfo = result.info
        }
        return if (latLng != null) BaseResult<LatLng>().apply { code = BaseResult.SUCCESS_CODE; data = latLng }
        else {
            // The error keeps the reply's status as its code, so a reply with status "1" but no
            // coordinates still carries code "1".
            createErrorResultToLiveData(result.status, errorInfo)
        }
    }

    override fun getSubscriber(requestKey: String): BaseSubscriber<AmapLocationBean> {
        return BaseSubscriber(requestKey, mCallback)
    }

    override fun getBaseUrl(): String = AppConfig.getAMapHost()

    override fun createErrorResultToLiveData(errorCode: String, msg: String): BaseResult<LatLng> {
        return BaseResult<LatLng>().apply {
            code = errorCode
            this.msg = msg
        }
    }

    fun requestLatLng(city: String) {
        val requestKey = createRequestKey()
        val call = createRetrofit(requestKey).create(HttpUrlService::class.java).getAmapGps(address = city)
        doRequest(requestKey, call)
    }
}
