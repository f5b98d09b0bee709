/*
 * Base for a request whose Observable emits T and whose result reaches observers as R through two
 * LiveData holders. A subclass supplies the base URL, the subscriber and the error conversion.
 * createRetrofit passes the URL-params flag, body map and header map to HttpManager under a
 * request key. doRequest then subscribes the Observable with network retry, subscription on the IO
 * scheduler and delivery on the main thread. mCallback turns each success or error into an R and
 * posts it to both holders, so a subscriber built with it feeds the LiveData.
 */
package com.syretro.httplib.request;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.syretro.httplib.HttpManager;
import com.syretro.httplib.exception.RetryWhenNetworkException;
import com.syretro.httplib.livedata.UnPeekLiveData;
import com.syretro.httplib.subscriber.BaseSubscriber;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.UUID;

import retrofit2.Retrofit;

/**
 * BaseRequest 请求基类
 */
public abstract class BaseRequest<T, R> {
    protected final MutableLiveData<R> mLiveData = new MutableLiveData<>();
    protected final UnPeekLiveData<R> mUnPeekLiveData = new UnPeekLiveData<>();
    /**
     * Read by createRetrofit through isUrlParams(), so a subclass overriding that getter changes
     * what HttpManager receives.
     */
    protected boolean isUrlParams = false;
    /**
     * Null until the setter is called, in which case createRetrofit hands null to HttpManager.
     */
    private Map<String, String> requestHeaderParams;
    private Map<String, String> requestBodyParams;

    public LiveData<R> getLiveData() {
        return mLiveData;
    }

    public UnPeekLiveData<R> getUnPeekLiveData() {
        return mUnPeekLiveData;
    }

    /**
     * URL and maps come through overridable getters, so a subclass can supply them instead of
     * using the setters; the key, such as one from createRequestKey, ties this Retrofit to the
     * request.
     */
    protected Retrofit createRetrofit(String requestKey) {
        String url = getBaseUrl();
        Map<String, String> params = getRequestBodyParams();
        Map<String, String> headers = getRequestHeaderParams();
        return HttpManager.getInstance().createRequestRetrofit(url, requestKey, isUrlParams(), params, headers);
    }

    /**
     * retryWhen comes first, so each retry resubscribes the source on the IO scheduler as well.
     * The chain is not stored here; its Disposable reaches the subscriber's onSubscribe, and the
     * key is returned unchanged.
     */
    protected String doRequest(String requestKey, Observable<T> observable) {
        // 处理请求
        observable.retryWhen(new RetryWhenNetworkException())
                //在IO线程订阅
                .subscribeOn(Schedulers.io())
                //在主线程接收结果
                .observeOn(AndroidSchedulers.mainThread())
                //解订阅事件
                .unsubscribeOn(Schedulers.io())
                // 获取数据
                .subscribe(getSubscriber(requestKey));
        return requestKey;
    }

    /**
     * 获取结果的订阅者
     *
     * @param requestKey
     * @return
     */
    protected abstract BaseSubscriber<T> getSubscriber(String requestKey);

    /**
     * 获取请求的链接
     *
     * @return
     */
    protected abstract String getBaseUrl();

    /**
     * 获取升成请求的键
     *
     * @return
     */
    protected String createRequestKey() {
        // A random UUID string, so keys from separate calls differ and are never empty.
        return UUID.randomUUID().toString();
    }

    /**
     * 请求参数列表
     *
     * @return 参数列表
     */
    protected Map<String, String> getRequestBodyParams() {
        return requestBodyParams;
    }

    protected Map<String, String> getRequestHeaderParams() {
        return requestHeaderParams;
    }

    public void setRequestBodyParams(Map<String, String> requestBodyParams) {
        this.requestBodyParams = requestBodyParams;
    }

    public void setRequestHeaderParams(Map<String, String> requestHeaderParams) {
        this.requestHeaderParams = requestHeaderParams;
    }

    public boolean isUrlParams() {
        return isUrlParams;
    }

    public void setUrlParams(boolean urlParams) {
        this.isUrlParams = urlParams;
    }

    /**
     * 请求回调类
     *
     * @param <T>
     */
    public interface Callback<T> {

        void onRequestSuccess(T result);

        void onError(String errorCode, String errorMsg);
    }

    /**
     * 存储结果
     */
    protected final Callback<T> mCallback = new Callback<T>() {

        @Override
        public void onRequestSuccess(T result) {
            R data = convertResultToLiveData(result);
            //使用 setValue() 或 postValue() 更新 LiveData 对象
            mLiveData.postValue(data);
            // postValue works from any thread; several posts before the main thread runs may reach
            // mLiveData observers as only the last value.
            mUnPeekLiveData.postValue(data);
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            // Errors also arrive as an R, so observers tell success from failure by the converted
            // value.
            R data = createErrorResultToLiveData(errorCode, errorMsg);
            mLiveData.postValue(data);
            mUnPeekLiveData.postValue(data);
        }
    };

    /**
     * 强转错误类型
     *
     * @param errorCode 错误的状态码
     * @param errorMsg  错误的提示语
     * @return
     */
    public abstract R createErrorResultToLiveData(String errorCode, String errorMsg);

    /**
     * 强转返回结果
     *
     * @param result
     * @return
     */
    public R convertResultToLiveData(T result) {

        // Unchecked cast: under erasure nothing is checked here, so when T and R differ a subclass
        // must override this or observers receive a value of the wrong type.
        return (R) result;
    }
}
