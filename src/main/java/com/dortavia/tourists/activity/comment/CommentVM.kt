/*
 * Holds the keeper whose comments are listed and builds paged comment requests through
 * KeeperCommentRequest. The base list view model supplies page and pageSize, and
 * convertResultToEntities turns each result into list entries.
 */
package com.dortavia.tourists.activity.comment

import com.dortavia.tourists.repository.bean.BaseListResult
import com.dortavia.tourists.repository.bean.KeeperComment
import com.dortavia.tourists.repository.bean.KeeperInfo
import com.dortavia.tourists.repository.request.KeeperCommentRequest
import com.dortavia.tourists.vm.BaseListViewModel

class CommentVM: BaseListViewModel<KeeperComment, BaseListResult<KeeperComment>>() {

    var keeperInfo: KeeperInfo? = null

    override val listRequest by lazy { KeeperCommentRequest() }
    override fun convertResultToEntities(result: BaseListResult<KeeperComment>?): List<KeeperComment>? {
        // A null result gives null entries.
        return result?.rows
    }

    fun requestComment() {
        // the third argument is the offset of the first item of the page
        listRequest.getComment(keeperInfo?.id ?: "",
            pageSize, page* pageSize)
    }

}
