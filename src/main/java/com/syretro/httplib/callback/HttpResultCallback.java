package com.syretro.httplib.callback;

import android.os.Bundle;

/**
 * Error codes are strings, so a code from ServerErrorException passes through unchanged alongside
 * these local negative ones.
 */
public interface HttpResultCallback {
    // 请求异常，请检查网络
    String ERROR_CODE_NET = "-1";
    // 返回数据为null，服务器没有返回数据
    String ERROR_CODE_DATA_NULL = "-2";
    // 返回数据为错误数据
    String ERROR_CODE_DATA = "-3";
    // 用户未登录或者登陆失效
    String ERROR_CODE_NO_LOGIN = "-4";
    String ERROR_CODE_REQUEST = "-5";
    // 未知错误
    String ERROR_CODE_UNKNOWN = "-100";

    /**
     * 请求取消
     *
     * @param requestCode 请求标识
     * @param args           请求参数
     */
     void onCancel(int requestCode, Bundle args);

    /**
     * 请求失败
     *
     * @param errorCode
     * @param errorMsg
     * @param requestCode 请求标识
     * @param args           请求参数
     */
     void onError(String errorCode, String errorMsg, int requestCode, Bundle args);

    /**
     * 请求成功，返回数据
     *
     * @param result
     * @param requestCode 请求标识
     * @param args           请求参数
     */
     void onRequestSuccess(Object result, int requestCode, Bundle args);
}
