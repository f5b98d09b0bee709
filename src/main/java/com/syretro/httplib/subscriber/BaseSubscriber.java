/*
 * Observer that forwards a request's items to a BaseRequest.Callback and maps failures to an error
 * code and message. Each item goes to onRequestSuccess. An error or completion first removes the
 * request key from HttpManager, and an error is then classified by exception type. HTTP 401 and
 * 403 go to onTokenExp instead of the callback. Subclasses may override the three protected hooks
 * to change how results are reported.
 */
package com.syretro.httplib.subscriber;

import android.util.Log;

import com.syretro.httplib.HttpManager;
import com.syretro.httplib.ServerErrorException;
import com.syretro.httplib.callback.HttpResultCallback;
import com.syretro.httplib.request.BaseRequest;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * BaseSubscriber
 */

public class BaseSubscriber<T> implements Observer<T> {
    private final static String TAG = "BaseSubscriber";
    protected final String mRequestKey;
    private final BaseRequest.Callback<T> mCallback;
    /**
     * Set in onSubscribe; subclasses can use it to cancel the request.
     */
    protected Disposable mDisposable;

    public BaseSubscriber(String requestKey, BaseRequest.Callback<T> callback) {
        this.mRequestKey = requestKey;
        this.mCallback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.mDisposable = d;
    }

    @Override
    public void onNext(T t) {
        onSuccessCallback(t);
    }

    @Override
    public void onError(Throwable e) {
        // Runs before the null check, so the key is dropped on every failure even without a
        // callback.
        HttpManager.getInstance().removeRequestKey(mRequestKey);

        if (mCallback != null) {
            // 主线程执行
            if (e instanceof HttpException) {
                // 401/403 视为token过期
                HttpException httpException = (HttpException) e;
                String errorContent = "";
                // Example: a 404 reaches default and reports ERROR_CODE_UNKNOWN with the exception
                // message, while a 401 reports nothing through mCallback unless onTokenExp is
                // overridden.
                switch (httpException.code()) {
                    case 403:
                    case 401:
                        onTokenExp(httpException.response());
                        break;
                    default:
                        errorContent = "出错：" + e.getMessage();
                        onErrorCallback(HttpResultCallback.ERROR_CODE_UNKNOWN, errorContent);
                        break;
                }
            } else if (e instanceof SocketTimeoutException) {

                //请求超时
                onErrorCallback(HttpResultCallback.ERROR_CODE_NET, "网络中断，请检查您的网络状态");
            } else if (e instanceof ConnectException) {

                //连接失败
                onErrorCallback(HttpResultCallback.ERROR_CODE_NET, "网络中断，请检查您的网络状态");
            } else if (e instanceof ServerErrorException) {
                // Server-side failures keep their own code and reason instead of a fixed code.
                ServerErrorException serverErrorException = ((ServerErrorException) e);
                onErrorCallback(serverErrorException.getCode(), serverErrorException.getReason());
            } else {
                // Any other throwable falls back to ERROR_CODE_UNKNOWN with its message.
                onErrorCallback(HttpResultCallback.ERROR_CODE_UNKNOWN, "出错：" + e.getMessage());
            }
        }
    }

    @Override
    public void onComplete() {
        HttpManager.getInstance().removeRequestKey(mRequestKey);
    }

    /**
     * Logs every reported error before forwarding it; the null check lets a subscriber run without
     * a callback.
     */
    protected void onErrorCallback(String errorCode, String errorMsg) {
        Log.i(TAG, "errorCode->" + errorCode + " and msg->" + errorMsg);
        if (mCallback != null) {
            mCallback.onError(errorCode, errorMsg);
        }
    }

    protected void onSuccessCallback(T result) {
        if (mCallback != null) {
            mCallback.onRequestSuccess(result);
        }
    }

    /**
     * Only logs, so an expired token produces no error result unless a subclass overrides this.
     */
    protected void onTokenExp(Response<?> response) {
        Log.i(TAG, "token过期");
    }
}
