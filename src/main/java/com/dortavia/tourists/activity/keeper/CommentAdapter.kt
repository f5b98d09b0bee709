/*
 * Binds KeeperComment items into list_comment rows: nickname, a round avatar loaded from headUrl
 * with a default image, merchant score as stars, creation time and content.
 */
package com.dortavia.tourists.activity.keeper

import android.content.Context
import android.widget.RatingBar
import android.widget.TextView
import com.dortavia.tourists.R
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.repository.bean.KeeperComment
import com.dortavia.tourists.utils.ImageLoadUtils

class CommentAdapter(context: Context):BaseAdapter<KeeperComment,BaseViewHolder>(context){
    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        // A null item makes the method return without binding, so a recycled row keeps its earlier
        // values.
        val keeperComment = getItem(dataPosition)?:return
        holder.itemView.let {
            it.findViewById<TextView>(R.id.tvUserName).text = keeperComment.nickName
            ImageLoadUtils.loadCircleCenterCropHttpUrl(mContext,keeperComment.headUrl,it.findViewById(R.id.ivUserAvatar),R.mipmap.ic_avatar_default)
            // A missing score shows 0 stars, and a missing time or content shows empty text.
            it.findViewById<RatingBar>(R.id.rbUser).rating = keeperComment.merchantScore ?:0f
            it.findViewById<TextView>(R.id.tvCommentTime).text = keeperComment.createTime ?:""
            it.findViewById<TextView>(R.id.tvComment).text = keeperComment.content ?:""
        }
    }

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_comment
    }

}
