/*
 * Builds WeChat webpage-share requests, one for the order page and one for a keeper page tagged
 * with the keeper id, each with a title, a description and a logo thumbnail taken from resources.
 * The caller builds a request here, then passes it to shareToFriend or shareToTimeline, which set
 * the scene and send it through a newly created API object.
 */
package com.dortavia.tourists.utils

import android.content.Context
import android.graphics.BitmapFactory
import com.dortavia.tourists.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object ShareUtils {

    fun getShareOrderReq(context: Context): SendMessageToWX.Req {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = DictionaryUtils.getShareOrderUrl()
        val msg = WXMediaMessage(webpage)
        msg.title = context.getString(R.string.share_order_title)
        msg.description = context.getString(R.string.share_order_content)
        val thumb = BitmapFactory.decodeResource(context.resources, R.mipmap.logo)
        msg.thumbData = WeChatShareUtil.bmpToByteArray(thumb, true)
        val req = SendMessageToWX.Req()
        // The timestamp gives each request its own transaction tag, down to the millisecond.
        req.transaction = "transaction_web_page_" + System.currentTimeMillis()
        req.message = msg
        return req
    }

    /**
     * If the configured URL already contains "mid" it is used unchanged. If it contains "?",
     * "&mid=id" is appended; otherwise a non-empty URL gets "?mid=id". For example, "page" with
     * keeperId 42 becomes "page?mid=42". A null or empty URL leaves webpageUrl unset.
     */
    fun getShareKeeperReq(context: Context, keeperId: String): SendMessageToWX.Req {
        val webpage = WXWebpageObject()
        val shareKeeperUrl = DictionaryUtils.getShareKeeperUrl()
        if (shareKeeperUrl?.contains("mid") == true){
            webpage.webpageUrl = DictionaryUtils.getShareKeeperUrl()
        }else{
            if (shareKeeperUrl?.contains("?") == true){
                webpage.webpageUrl = shareKeeperUrl + "&mid=$keeperId"
            }else{
                if (!shareKeeperUrl.isNullOrEmpty()){
                    webpage.webpageUrl = shareKeeperUrl + "?mid=$keeperId"
                }
            }
        }

        val msg = WXMediaMessage(webpage)
        msg.title = context.getString(R.string.share_app_title)
        msg.description = context.getString(R.string.share_app_content)
        val thumb = BitmapFactory.decodeResource(context.resources, R.mipmap.logo)
        msg.thumbData = WeChatShareUtil.bmpToByteArray(thumb, true)
        val req = SendMessageToWX.Req()
        req.transaction = "transaction_web_page_" + System.currentTimeMillis()
        req.message = msg
        return req
    }


    fun shareToFriend(context: Context, req: SendMessageToWX.Req) {
        // WXSceneSession sends to a chat, while shareToTimeline below uses WXSceneTimeline; the
        // scene is written into the request passed in.
        req.scene = SendMessageToWX.Req.WXSceneSession
        val wxApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", false)
        wxApi.sendReq(req)
    }

    fun shareToTimeline(context: Context, req: SendMessageToWX.Req) {
        req.scene = SendMessageToWX.Req.WXSceneTimeline
        val wxApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", false)
        wxApi.sendReq(req)
    }
}
