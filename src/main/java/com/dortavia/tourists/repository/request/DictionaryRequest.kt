/*
 * Fetches the app dictionary as a list of AppDictionary entries in one argument-free call, with no
 * checks before dispatching.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.AppDictionary
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class DictionaryRequest : JYRequest<List<AppDictionary>>(){
    fun getDictionary(){
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getAppDictionary())
    }
}
