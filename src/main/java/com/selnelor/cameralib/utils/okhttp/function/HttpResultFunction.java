/*
 * Serves as an onErrorResumeNext handler: any upstream error is passed to
 * ExceptionEngine.handleException, and the result is re-emitted as a failed Observable, so
 * subscribers receive the converted exception rather than the raw one.
 */
package com.selnelor.cameralib.utils.okhttp.function;

import io.reactivex.functions.Function;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.utils.okhttp.exception.ApiException;
import com.selnelor.cameralib.utils.okhttp.exception.ExceptionEngine;

import io.reactivex.Observable;

public class HttpResultFunction<T> implements Function<Throwable, Observable<T>> {
    @Override
    public Observable<T> apply(Throwable throwable) {
        g_2.n("HttpResultFunction", "HttpResultFunction:" + throwable);
        return Observable.error(ExceptionEngine.handleException(throwable));
    }
}
