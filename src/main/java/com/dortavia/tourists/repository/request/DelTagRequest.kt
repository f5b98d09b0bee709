/*
 * Sends a delete for one member tag by id, with no input check, reporting true from isUrlParams
 * and typed with Any.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class DelTagRequest : JYRequest<Any>(){
    override fun isUrlParams(): Boolean {
        return true
    }

    fun delTag(tagId: String){
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).delMemberTag(tagId))
    }

}
