/*
 * Fetches a keeper's location by id.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.KeeperLocation
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class KeeperLocationRequest : JYRequest<KeeperLocation>(){
    fun getKeeperLocation(id: String?){
        // A null or empty id returns silently: no error is posted and no request is made.
        if (id.isNullOrEmpty()) return
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getKeeperLocation(id))
    }
}
