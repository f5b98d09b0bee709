/*
 * Searches keeper services for a city, keyword and position, and gives the caller the request key
 * it created.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.KeeperService
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class ServiceSearchRequest: JYRequest<List<KeeperService>>() {
    /**
     * Overrides the base class's isUrlParams hook to return true for this request.
     */
    override fun isUrlParams(): Boolean = true
    fun request(cityCode: String, keyword: String, lat: String, lng: String): String {
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        // searchService takes its arguments in a different order from request: keyword moves from
        // second to last, after lat and lng.
        doRequest(key, service.searchService(cityCode, lat, lng, keyword))
        // This is the same key passed to createRetrofit and doRequest above.
        return key
    }
}
