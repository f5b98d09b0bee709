/*
 * Singleton that owns one OkHttpClient with a BasicParamsInterceptor and builds a Retrofit
 * instance per request key. createRequestRetrofit stores a key's params, headers and URL-param
 * flag in RequestParamsManager, and it adds a marker segment "_request_key<key>/" to the base URL.
 * For each request, the interceptor reads the key back with getRequestKeyByUrl and removes the
 * segment with getRealUrl before sending. removeRequestKey clears the stored settings for a key.
 */
package com.syretro.httplib;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syretro.httplib.utils.RequestParamsManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class HttpManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static HttpManager INSTANCE;

    private final static String REQUEST_KEY = "_request_key";

    /**
     * Shared by every Retrofit instance built here, so all of them use the same interceptor and
     * timeouts.
     */
    private OkHttpClient httpClient;

    private BasicParamsInterceptor paramsInterceptor;

    private HttpManager() {
        createHttpClient();
    }

    public static HttpManager getInstance() {
        if (INSTANCE == null) {
            synchronized (HttpManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpManager();
                }
            }
        }
        return INSTANCE;
    }

    private void createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        paramsInterceptor = new BasicParamsInterceptor();
        builder.addInterceptor(paramsInterceptor);
        httpClient = builder.build();
    }

    private final Gson gson = new Gson();

    /**
     * Null or empty maps are not registered, and the URL-param flag is only ever added here, never
     * cleared. The base URL should end with "/" so the marker becomes its own path segment.
     */
    public Retrofit createRequestRetrofit(String baseUrl, String requestKey, boolean isRequestUrlParams, Map<String, String> commonParams, Map<String, String> commonHeaderParams) {
        //设置请求参数
        if (commonParams != null && !commonParams.isEmpty()) {
            RequestParamsManager.addRequestParamsMap(requestKey, commonParams);
        }
        //设置请求头部参数
        if (commonHeaderParams != null && !commonHeaderParams.isEmpty()) {
            RequestParamsManager.addRequestHeaderMap(requestKey, commonHeaderParams);
        }
        //设置url方式的请求
        if (isRequestUrlParams) {
            RequestParamsManager.addUrlParamsRequest(requestKey);
        }
        return new Retrofit.Builder()
                .baseUrl(addRequestKeyToBaseUrl(baseUrl, requestKey))
                .addConverterFactory(GsonDConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build();
    }

    public void removeRequestKey(String requestKey) {
        //移除请求头中参数
        RequestParamsManager.removeRequestHeaderMap(requestKey);
        //移除请求的参数
        RequestParamsManager.removeRequestParamsMap(requestKey);
        //移除url方式的请求
        RequestParamsManager.removeUrlParamsRequest(requestKey);
    }

    public static String getRequestKeyByUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String[] split = url.split("/");
            for (int i = 0; i < split.length; i++) {
                if (!TextUtils.isEmpty(split[i]) && split[i].startsWith(REQUEST_KEY)) {
                    return split[i].substring(REQUEST_KEY.length());
                }
            }
        }
        return "";
    }

    private String addRequestKeyToBaseUrl(String baseUrl, String requestKey) {
        if (baseUrl == null) {
            baseUrl = "";
        }
        return baseUrl + REQUEST_KEY + requestKey + "/";
    }

    public static String getRealUrl(String url, String requestKey) {
        if (TextUtils.isEmpty(requestKey) || TextUtils.isEmpty(url)) {
            return url;
        } else {
            // Strip the "_request_key<key>/" segment added to the base url
            int i = url.indexOf(REQUEST_KEY + requestKey);
            if (i < 0) {
                return url;
            } else {
                return url.substring(0, i) + url.substring(i + REQUEST_KEY.length() + requestKey.length() + 1);
            }
        }
    }

}
