/*
 * Queries nearby keepers by coordinates and returns the request key it created.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.NearbyHouseKeeperResult
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class NearbyHouseKeeperRequest : JYRequest<NearbyHouseKeeperResult>() {

    /**
     * The returned key is the same one passed to createRetrofit and doRequest; lat is passed
     * before lng.
     */
    fun query(cityName: String, cityCode: String, lat: String, lng: String): String {
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getNearbyCallList(lat, lng))
        return key
    }

    /**
     * 是否使用URL参数
     */
    override fun isUrlParams(): Boolean {
        return true
    }

}
