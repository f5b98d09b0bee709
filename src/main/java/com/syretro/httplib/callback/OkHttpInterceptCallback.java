/*
 * Receives bytes read so far, the total, and whether the transfer finished.
 */
package com.syretro.httplib.callback;

/**
 * 拦截网络请求
 */
public interface OkHttpInterceptCallback {
    void update(long bytesRead, long bytesTotal, boolean done);
}
