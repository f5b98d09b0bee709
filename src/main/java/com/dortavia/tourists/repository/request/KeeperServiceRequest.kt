/*
 * Fetches the list of services one keeper offers.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.KeeperServiceDetail
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class KeeperServiceRequest : JYRequest<List<KeeperServiceDetail>>(){

    /**
     * Returns false without posting an error for a null or empty keeperId; true means the request
     * was dispatched.
     */
    fun getService(keeperId: String?) : Boolean{
        if (keeperId.isNullOrEmpty()) return false
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getKeeperService(keeperId))
        return true
    }


}
