/*
 * Fetches the full Province list through getPCDData in one argument-free call, with no paging and
 * no checks.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.Province
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class PCDRequest : JYRequest<List<Province>>(){

    fun query(){
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getPCDData())
    }

}
