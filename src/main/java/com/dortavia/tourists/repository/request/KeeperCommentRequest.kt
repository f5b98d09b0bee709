/*
 * Fetches one slice of a keeper's comments.
 */
package com.dortavia.tourists.repository.request

import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.KeeperComment
import com.dortavia.tourists.repository.net.HttpUrlService
import com.dortavia.tourists.repository.net.JYRequest

class KeeperCommentRequest : JYRequest<BaseListResult<KeeperComment>>() {
    /**
     * The caller supplies the limit and offset directly, with no page-to-offset conversion as in
     * MyCollectionRequest.
     */
    fun getComment(keeperId: String, limit:Int, offset: Int){
        val key = createRequestKey()
        doRequest(key, createRetrofit(key).create(HttpUrlService::class.java).getKeeperComment(keeperId, limit, offset))

    }
}
