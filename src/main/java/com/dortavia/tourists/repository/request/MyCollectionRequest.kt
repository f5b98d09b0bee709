/*
 * Fetches one page of the user's collection.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.JYCollection
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class MyCollectionRequest : JYRequest<BaseListResult<JYCollection>>() {

    /**
     * pageSize goes first and page * pageSize second: page 2 with pageSize 10 sends 10 and 20, and
     * page 0 sends offset 0.
     */
    fun queryMyCollection(page: Int, pageSize: Int) {
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getMyCollection(pageSize, page * pageSize))
    }

}
