/*
 * Receives WeChat's callback intents through the SDK's IWXAPI, only for as long as the SDK takes
 * to dispatch them. handleIntent routes a response to onResp and a request to onReq. onReq, onResp
 * and a false return from handleIntent all end in finish(), so the page closes itself.
 */
package com.dortavia.tourists.wxapi

import android.content.Intent
import android.os.Bundle
import com.dortavia.tourists.activity.base.BaseActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信回调页：授权登录成功时把 code 交给 ApplicationViewModel.weChatLoginLiveData，然后关闭。
 */
class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    /**
     * Created lazily because it needs this activity as its context, which exists only once
     * onCreate runs.
     */
    private val wxapi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
    }

    override fun isTransparentStatusBar() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!wxapi.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent() in step with the newest callback when an existing instance is reused.
        setIntent(intent)
        if (!wxapi.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Only a granted authorization carries a code; a cancel or denial just closes this page.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && !resp.code.isNullOrEmpty()) {
            // Only the code is handed on; whatever observes weChatLoginLiveData must do anything
            // further with it.
            applicationVM.weChatLoginLiveData.value = resp.code
        }
        finish()
    }
}
