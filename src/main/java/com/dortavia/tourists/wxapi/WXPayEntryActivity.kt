/*
 * Receives WeChat pay callbacks through the SDK's IWXAPI. handleIntent routes a response to onResp
 * and a request to onReq. onReq, onResp and a false return from handleIntent all end in finish(),
 * so the page never stays on screen.
 */
package com.dortavia.tourists.wxapi

import android.content.Intent
import android.os.Bundle
import com.dortavia.tourists.activity.base.BaseActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付回调页：把支付结果 errCode（0 为成功）交给 ApplicationViewModel.weChatPayLiveData，然后关闭。
 */
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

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
        // Responses of any other type, and a null response, close the page without posting
        // anything.
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The raw errCode is posted, so observers see success, cancel and failure codes alike
            // and must tell them apart themselves.
            applicationVM.weChatPayLiveData.value = resp.errCode
        }
        finish()
    }
}
