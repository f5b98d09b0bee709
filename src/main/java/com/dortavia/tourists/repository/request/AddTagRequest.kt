/*
 * Sends a single tag name through addMemberTag under a new request key, with isUrlParams
 * overridden to return true for this call.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

/**
 * 添加标签
 */
class AddTagRequest : JYRequest<Any>() {
    override fun isUrlParams() = true

    fun addTag(tagName: String) {
        val requestKey = createRequestKey()
        doRequest(requestKey,
            createRetrofit(requestKey).create(HttpUrlService::class.java).addMemberTag(tagName))
    }
}
