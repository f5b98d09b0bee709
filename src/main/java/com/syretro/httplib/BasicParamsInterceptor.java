/*
 * Rewrites each outgoing OkHttp request using settings stored in RequestParamsManager under a
 * request key, then logs the request and its response. intercept reads the key from a marker
 * segment in the URL, removes that segment, and adds the stored headers. It then picks a path by
 * HTTP method: POST and PUT go through requestByPost, which chooses form, JSON, multipart or
 * raw-body handling, while GET and DELETE get the stored params as query parameters. Every path
 * ends in doRequest, which sends the request and writes the log built up in one StringBuilder.
 */
package com.syretro.httplib;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syretro.httplib.utils.LogUtils;
import com.syretro.httplib.utils.RequestParamsManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class BasicParamsInterceptor implements Interceptor {

    /**
     * Serializes the merged params map into the JSON body in requestByPostFormData.
     */
    public final static Gson gson = new Gson();

    /**
     * SimpleDateFormat is not thread-safe and this one is shared by every call, so each format
     * call below locks on it.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        // URL, headers and body are all replaced on this copy; the original request is only read
        // from.
        final Request.Builder requestBuilder = originRequest.newBuilder();
        //原链接
        String originUrl = originRequest.url().toString();
        //找到请求的requestKey
        String requestKey = HttpManager.getRequestKeyByUrl(originUrl);
        //还原原链接
        requestBuilder.url(HttpManager.getRealUrl(originUrl, requestKey));

        //构造日志
        StringBuilder builder = new StringBuilder("---------------------------HttpStar---------------------------").append("\n");
        Date accessDate = new Date();
        synchronized (sdf) {
            builder.append("start = ").append(sdf.format(accessDate)).append("\n");
        }
        builder.append("requestKey = ").append(requestKey).append("\n");

        //读取header
        Map<String, String> requestHeaderMap = RequestParamsManager.getRequestHeaderMap(requestKey);
        // Starts from the request's existing headers, and add() appends rather than replaces, so a
        // stored header whose name is already present is sent twice.
        Headers.Builder headBuilder = originRequest.headers().newBuilder();
        if (requestHeaderMap != null && requestHeaderMap.size() > 0) {
            Set<Map.Entry<String, String>> entrySet = requestHeaderMap.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                //添加到headers中
                headBuilder.add(entry.getKey(), entry.getValue());
            }
            builder.append(requestHeaderMap.toString()).append("\n");
        }
        //处理body里处理好携带file对应的Content-Type
        if (originRequest.body() instanceof MultipartBody) {
            builder.append("Content-Type = ").append("multipart/form-data").append("\n");
            headBuilder.add("Content-Type", "multipart/form-data");
        }
        //将旧Headers移除，加入新的headers
        requestBuilder.headers(headBuilder.build());
        // A missing map becomes an empty one so the handlers can iterate it without null checks.
        Map<String, String> requestParamsMap = RequestParamsManager.getRequestParamsMap(requestKey);
        if (requestParamsMap == null) {
            requestParamsMap = new HashMap<>();
        }
        // Methods other than these four, such as PATCH or HEAD, only get the URL and header
        // changes.
        if (TextUtils.equals(originRequest.method(), "POST")
                || TextUtils.equals(originRequest.method(), "PUT")) {
            return requestByPost(chain, requestKey, originRequest, requestParamsMap, requestBuilder, builder);
        } else if (TextUtils.equals(originRequest.method(), "GET")
                || TextUtils.equals(originRequest.method(), "DELETE")) {
            // This builder still holds the key segment, so requestByGet strips it again after
            // adding the query parameters.
            return requestByGet(chain, originRequest.url().newBuilder(), requestBuilder, requestParamsMap, requestKey, builder);
        }
        return doRequest(chain, requestBuilder.build(), builder);
    }

    /**
     * A null or zero-length body or a FormBody is rebuilt from the params map, a MultipartBody
     * gets the params as extra parts, and any other body is sent unchanged. A length of -1
     * (unknown) does not count as empty.
     */
    private Response requestByPost(Chain chain, String requestKey, Request originRequest, Map<String, String> requestParamsMap, Request.Builder requestBuilder, StringBuilder logSb) throws IOException {
        boolean isPut = TextUtils.equals(originRequest.method(), "PUT");
        if (originRequest.body() == null || originRequest.body().contentLength() == 0) {
            return requestByPostFormData(chain, requestKey, isPut, originRequest, requestParamsMap, requestBuilder, logSb);
        } else if (originRequest.body() instanceof FormBody) {
            FormBody formBody = (FormBody) originRequest.body();
            // Form fields only fill names the stored map lacks, so stored params win: stored {a=1}
            // plus form a=2, b=3 gives {a=1, b=3}.
            for (int i = 0; i < formBody.size(); i++) {
                String name = formBody.name(i);
                if (!requestParamsMap.containsKey(name)) {
                    requestParamsMap.put(name, formBody.value(i));
                }
            }
            return requestByPostFormData(chain, requestKey, isPut, originRequest, requestParamsMap, requestBuilder, logSb);
        } else if (originRequest.body() instanceof MultipartBody) {
            return requestByPostMultipartData(chain, isPut, originRequest, requestParamsMap, requestBuilder, logSb);
        } else {
            requestBuilder.url(HttpManager.getRealUrl(originRequest.url().toString(), requestKey));
            logSb.append(bodyToString(originRequest));
            if (isPut) {
                requestBuilder.put(originRequest.body());
            } else {
                requestBuilder.post(originRequest.body());
            }
            return doRequest(chain, requestBuilder.build(), logSb);
        }
    }

    /**
     * Writes the body into an okio Buffer and reads it as UTF-8 for the log; on IOException it
     * returns placeholder text so the request still goes out. Only called with a non-null body.
     */
    private static String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "get body info error";
        }
    }

    /**
     * Keys registered for URL params send every non-empty value as a query parameter with an empty
     * form body: {a="1", b=""} gives ?a=1. Other keys send the whole map as one JSON object. In
     * both modes the original form fields reach the server only through the map.
     */
    private Response requestByPostFormData(Chain chain, String requestKey, boolean isPut, Request originRequest, Map<String, String> requestParamsMap, Request.Builder requestBuilder, StringBuilder logSb) throws IOException {
        RequestBody newFormBody;
        if (RequestParamsManager.isUrlParamsRequest(requestKey)) {
            HttpUrl.Builder paramsUrlBuilder = originRequest.url().newBuilder();
            Set<String> sets = requestParamsMap.keySet();
            for (String key : sets) {
                String value = requestParamsMap.get(key);
                if (!TextUtils.isEmpty(value)) {
                    paramsUrlBuilder.addQueryParameter(key, value);
                }
            }
            newFormBody = new FormBody.Builder().build();
            // The query parameters were added to the original URL, which still has the key
            // segment, so getRealUrl removes it here.
            requestBuilder.url(HttpManager.getRealUrl(paramsUrlBuilder.build().url().toString(), requestKey));
        } else {
            logRequestParams("post json", requestParamsMap, logSb);
            // Gson leaves out null map values by default, so keys with null values do not appear
            // in the JSON.
            newFormBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(requestParamsMap));
        }
        if (isPut) {
            requestBuilder.put(newFormBody);
        } else {
            requestBuilder.post(newFormBody);
        }
        return doRequest(chain, requestBuilder.build(), logSb);
    }

    /**
     * Builds a new multipart body: the stored params first, as text parts with null values
     * skipped, then each original part in its original order. The new builder makes its own
     * boundary.
     */
    private Response requestByPostMultipartData(Chain chain, boolean isPut, Request originRequest, Map<String, String> requestParamsMap, Request.Builder requestBuilder, StringBuilder logSb) throws IOException {
        MultipartBody oldBody = (MultipartBody) originRequest.body();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MediaType.parse("multipart/form-data"));
        Set<String> keys = requestParamsMap.keySet();
        for (String key : keys) {
            String value = requestParamsMap.get(key);
            if (value == null) {
                continue;
            }
            builder.addFormDataPart(key, value);
        }
        for (int i = 0; i < oldBody.size(); i++) {
            builder.addPart(oldBody.part(i));
        }
        logRequestParams("post multipart", requestParamsMap, logSb);
        if (isPut) {
            requestBuilder.put(builder.build());
        } else {
            requestBuilder.post(builder.build());
        }
        return doRequest(chain, requestBuilder.build(), logSb);
    }

    /**
     * Writes the params as JSON-like lines for the log only; keys and values are not escaped, and
     * a null value prints as null.
     */
    private void logRequestParams(String type, Map<String, String> requestParamsMap, StringBuilder logSb) {
        logSb.append("type -> ").append(type).append("\n").append("{").append("\n");
        Set<String> keys = requestParamsMap.keySet();
        for (String key : keys) {
            String value = requestParamsMap.get(key);
            logSb.append("\t").append("\"").append(key).append("\"").append(":").append("\"").append(value).append("\"").append("\n");
        }
        logSb.append("}").append("\n");
    }

    /**
     * Logs only after the response arrives, so the log shows the final URL actually sent. If
     * proceed throws, the IOException propagates and nothing is logged.
     */
    private Response doRequest(Chain chain, Request newRequest, StringBuilder logSb) throws IOException {
        Response response = chain.proceed(newRequest);
        logSb.append("url = ").append(newRequest.url()).append("\n");
        logSb.append("result = ").append("\n").append(getResponseInfo(response)).append("\n");
        synchronized (sdf) {
            logSb.append("end = ").append(sdf.format(new Date())).append("\n");
        }
        logSb.append("---------------------------HttpFinish---------------------------").append("\n");
        LogUtils.getInstance().logHttp(logSb);
        return response;
    }

    /**
     * Only successful responses are read. The whole body is buffered and a clone of the buffer is
     * read, so the caller can still consume the body afterwards.
     */
    private String getResponseInfo(Response response) {
        String result = "";
        if (response != null && response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            long contentLength = responseBody.contentLength();
            BufferedSource source = responseBody.source();
            try {
                source.request(Long.MAX_VALUE); // Buffer the entire body.
            } catch (IOException e) {
                // A failed read is only printed; whatever was already buffered is still decoded
                // below.
                e.printStackTrace();
            }
            Buffer buffer = source.buffer();
            // The text is always decoded as UTF-8, whatever charset the response declares.
            Charset charset = Charset.forName("utf-8");
            // An unknown length (-1, as with chunked responses) is still read; only a declared
            // length of 0 is skipped.
            if (contentLength != 0) {
                result = buffer.clone().readString(charset);
            }
        }
        return result;
    }

    /**
     * addQueryParameter appends, so a name already in the URL gets a second value. With an empty
     * map the URL stays as intercept already set it.
     */
    private Response requestByGet(Chain chain, HttpUrl.Builder urlBuilder, Request.Builder requestBuilder, Map<String, String> requestParamsMap, String requestKey, StringBuilder logSb) throws IOException {
        if (requestParamsMap.size() > 0) {
            Set<Map.Entry<String, String>> entrySet = requestParamsMap.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                //给原请求添加请求参数
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            requestBuilder.url(HttpManager.getRealUrl(urlBuilder.build().url().toString(), requestKey));
        }
        return doRequest(chain, requestBuilder.build(), logSb);
    }

}
