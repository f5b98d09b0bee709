// Stand-in for the WeChat open SDK: the IWXAPI WXAPIFactory makes. WeChat itself cannot be had, so this plays
// its part: it says WeChat is installed, and answers each request the way WeChat would, by starting the app's
// own <package>.wxapi.WXEntryActivity (sign-in: SendAuth.Resp with errCode 0 and a fresh random code; share:
// SendMessageToWX.Resp with errCode 0) or <package>.wxapi.WXPayEntryActivity (pay: PayResp with errCode -2,
// user cancel, unless a test set WXAPIFactory.payAnswersPaid). handleIntent hands such an answer to the
// handler's onResp.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.security.SecureRandom;

final class WXApiStandIn implements IWXAPI {
    static final String EXTRA_FROM_STAND_IN = "_wxapi_stand_in_resp";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;
    private String appId;

    WXApiStandIn(Context context, String appId, boolean checkSignature) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId != null) this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || context == null || !req.checkArgs()) return false;
        WXAPIFactory.sentRequests.add(req);
        final BaseResp resp;
        final String activity;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.errCode = BaseResp.ErrCode.ERR_OK;
            auth.code = freshCode();
            resp = auth;
            activity = ".wxapi.WXEntryActivity";
        } else if (req instanceof PayReq) {
            PayResp pay = new PayResp();
            boolean paid = WXAPIFactory.payAnswersPaid;
            pay.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            resp = pay;
            activity = ".wxapi.WXPayEntryActivity";
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Resp share = new SendMessageToWX.Resp();
            share.errCode = BaseResp.ErrCode.ERR_OK;
            resp = share;
            activity = ".wxapi.WXEntryActivity";
        } else {
            return false;
        }
        // WeChat answers after the request has returned, from its own screen.
        new Handler(Looper.getMainLooper()).post(() -> deliver(resp, activity));
        return true;
    }

    private static String freshCode() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private void deliver(BaseResp resp, String activitySuffix) {
        String pkg = context.getPackageName();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + activitySuffix);
        intent.putExtras(bundle);
        intent.putExtra(EXTRA_FROM_STAND_IN, true);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException ignored) {
            // The app has no such activity declared: the answer has nowhere to go, as with WeChat.
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.getBooleanExtra(EXTRA_FROM_STAND_IN, false)) return false;
        Bundle extras = intent.getExtras();
        if (extras == null) return false;
        switch (extras.getInt("_wxapi_command_type", ConstantsAPI.COMMAND_UNKNOWN)) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                handler.onResp(new SendAuth.Resp(extras));
                return true;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                handler.onResp(new PayResp(extras));
                return true;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                handler.onResp(new SendMessageToWX.Resp(extras));
                return true;
            default:
                return false;
        }
    }
}
