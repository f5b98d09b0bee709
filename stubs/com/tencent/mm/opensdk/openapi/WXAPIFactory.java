// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.openapi.WXAPIFactory): makes the IWXAPI stand-in,
// which plays the WeChat app's part (see WXApiStandIn). A test alone may set payAnswersPaid to true to have
// WeChat Pay answer paid (errCode 0) instead of cancelled (errCode -2).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
    /** Test-only switch: true makes a PayReq answer paid (errCode 0). */
    public static volatile boolean payAnswersPaid = false;

    /** Every request handed to sendReq, oldest first (for tests). */
    public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiStandIn(context, appId, checkSignature);
    }
}
