// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): billing through Alipay cannot be had here, so
// payV2 answers as if the user closed the cashier without paying (resultStatus "6001"). A test alone may set
// payAnswersPaid to true to have it answer a successful payment (resultStatus "9000").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Test-only switch: true makes payV2 answer "9000" (paid). */
    public static volatile boolean payAnswersPaid = false;

    /** The order strings handed to payV2, newest last (for tests). */
    public static final java.util.List<String> orders = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Answers at once with resultStatus, result and memo. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        orders.add(orderInfo);
        Map<String, String> result = new HashMap<>();
        if (payAnswersPaid) {
            result.put("resultStatus", "9000");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
