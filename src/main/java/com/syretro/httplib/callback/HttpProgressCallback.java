/*
 * Receives start, typed items, progress against a maximum, error and completion events.
 */
package com.syretro.httplib.callback;

public interface HttpProgressCallback<T> {
    void onStart();

    void onError(Throwable e);

    void onComplete();

    void onNext(T data);

    void updateProgress(long progress, long max);
}
