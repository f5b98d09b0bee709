package com.syretro.httplib.exception;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Used with retryWhen: a request that could not reach the server (connection refused, unknown
 * host) is retried up to {@link #count} times, waiting 1 s, 2 s, 3 s... between tries. Every other
 * error, and the last network error, is passed on with Observable.error. Errors after the request
 * may have reached the server (timeouts, HTTP or parse errors) are not retried, so a call is never
 * sent twice.
 */
public class RetryWhenNetworkException implements Function<Observable<Throwable>, ObservableSource<?>> {
    private final int count;
    private final long delayMillis;

    public RetryWhenNetworkException() {
        this(3, 1000);
    }

    public RetryWhenNetworkException(int count, long delayMillis) {
        this.count = count;
        this.delayMillis = delayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        final int[] tries = {0};
        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) {
                boolean network = throwable instanceof ConnectException
                        || throwable instanceof UnknownHostException;
                if (network && tries[0] < count) {
                    tries[0]++;
                    return Observable.timer(delayMillis * tries[0], TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
