/*
 * Fetches hot services for a city and coordinates, and returns the request key it created.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.KeeperService
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class HotServiceRequest : JYRequest<List<KeeperService>>() {

    /**
     * The four values go through unchecked; the returned key is the same one passed to
     * createRetrofit and doRequest.
     */
    fun getHotService(cityName: String, cityCode: String, lat: String, lng: String):String{
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getHotService(cityName, cityCode, lat, lng))
        return key
    }

    /**
     * 是否使用URL参数
     */
    override fun isUrlParams(): Boolean {
        return true
    }

}
