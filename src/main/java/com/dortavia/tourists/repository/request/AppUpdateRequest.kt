/*
 * Asks the server for VersionInfo by calling getVersion with the fixed argument 1, taking no input
 * from the caller.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.VersionInfo
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class AppUpdateRequest : JYRequest<VersionInfo>() {

    fun checkUpdateStatus() {
        val requestKey = createRequestKey()
        doRequest(requestKey,
            createRetrofit(requestKey).create(HttpUrlService::class.java).getVersion(1))
    }
}
