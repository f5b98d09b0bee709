/*
 * Files a report against a keeper: it builds a service client for a new request key and hands the
 * reportKeeper call to the inherited doRequest.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.AppDictionary
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class ReportRequest : JYRequest<Any>() {
    fun report(keeperId: String, dictionary: AppDictionary, decs: String?, imgs: List<String>?) {
        val key = createRequestKey()
        val service = createRetrofit(key).create(HttpUrlService::class.java)
        // Only the dictionary's dictLabel is sent. A null image list is passed through as a null
        // array rather than an empty one.
        doRequest(key, service.reportKeeper(keeperId, decs, dictionary.dictLabel, imgs?.toTypedArray()))
    }
}
