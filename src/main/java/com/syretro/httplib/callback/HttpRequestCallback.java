/*
 * Builds a request's RxJava Observable from a Retrofit instance and Bundle arguments.
 */
package com.syretro.httplib.callback;

import android.os.Bundle;

import io.reactivex.Observable;

import retrofit2.Retrofit;

public interface HttpRequestCallback {

    Observable getObservable(Retrofit retrofit, Bundle args);
}
