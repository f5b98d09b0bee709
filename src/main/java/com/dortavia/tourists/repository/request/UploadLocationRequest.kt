/*
 * Uploads a latitude and longitude pair, given as strings, through the inherited request flow.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class UploadLocationRequest : JYRequest<Any>() {
    fun upload(lat: String, lng: String) {
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        doRequest(key, service.uploadLocation(lat, lng))
    }
}
