/*
 * Fetches the hot city list as List<City> in one argument-free call.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.City
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class HotCityRequest : JYRequest<List<City>>() {
    fun requestHotCity() {
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getHotCityData())
    }

    /**
     * 是否使用URL参数
     */
    override fun isUrlParams(): Boolean {
        return true
    }

}
