/*
 * Fetches OssBean data through getOss in one argument-free call, with no checks before
 * dispatching.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.OssBean
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class OssRequest : JYRequest<OssBean>() {
    fun requestOssInfo(){
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getOss())
    }
}
