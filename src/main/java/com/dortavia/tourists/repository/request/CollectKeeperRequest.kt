/*
 * Sends a keeper id to collectKeeper with isCollect mapped to "0" for true and "1" for false; the
 * reply is typed as Any.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class CollectKeeperRequest : JYRequest<Any>() {

    fun collect(keeperId: String, isCollect: Boolean) {
        val requestKey = createRequestKey()
        doRequest(requestKey, createRetrofit(requestKey).create(HttpUrlService::class.java).collectKeeper(
            keeperId, if (isCollect) "0" else "1"))
    }
}
