/*
 * Queries checkUploadLocationStatus with no arguments and delivers an UploadLocationStatus,
 * running each check under a fresh request key.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.UploadLocationStatus
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class CheckUploadLocationStatusRequest : JYRequest<UploadLocationStatus>() {

    fun checkUploadStatus() {
        val requestKey = createRequestKey()
        doRequest(requestKey, createRetrofit(requestKey).create(HttpUrlService::class.java).checkUploadLocationStatus())
    }
}
