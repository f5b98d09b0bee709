/*
 * Fetches one page of KeeperService entries with isUrlParams set to true, and returns the request
 * key of that call to the caller.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.KeeperService
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

/**
 * 获取所有服务
 */
class AllServiceRequest : JYRequest<BaseListResult<KeeperService>>() {
    override fun isUrlParams() = true

    fun getService(isOnline: Boolean, pageSize: Int, offset: Int): String {
        val requestKey = createRequestKey()
        // isOnline true is sent as "0" and false as "1"; pageSize and offset are passed through
        // unchanged.
        doRequest(requestKey,
            createRetrofit(requestKey).create(HttpUrlService::class.java).getAllService(
                if (isOnline) "0" else "1", pageSize, offset))
        return requestKey
    }
}
