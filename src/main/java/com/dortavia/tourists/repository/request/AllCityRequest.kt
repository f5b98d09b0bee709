/*
 * Fetches the full city list from getCityData with no arguments and delivers it through the
 * JYRequest base as a List of City.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.City
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class AllCityRequest : JYRequest<List<City>>() {

    fun requestAllCity() {
        val requestKey = createRequestKey()
        doRequest(requestKey, createRetrofit(requestKey).create(HttpUrlService::class.java).getCityData())
    }
}
