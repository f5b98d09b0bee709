/*
 * Fetches a keeper's details by id; lat and lng are nullable and forwarded as given, so the
 * request can go out without a location.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.KeeperInfo
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class KeeperDetailRequest : JYRequest<KeeperInfo>() {

    fun getDetail(id: String, lat:String?, lng: String?) {
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getKeeperDetail(id, lat, lng))
    }
}
