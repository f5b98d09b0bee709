/*
 * Requests tourist information through the inherited flow. The result type is a single
 * TouristInfo, even though the method name says list.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.TouristInfo
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class TouristListRequest : JYRequest<TouristInfo>(){
    fun requestTouristList(){
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        doRequest(key, service.queryTouristListInfo())
    }
}
