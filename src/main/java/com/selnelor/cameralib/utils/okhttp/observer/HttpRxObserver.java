package com.selnelor.cameralib.utils.okhttp.observer;

import com.selnelor.cameralib.utils.okhttp.exception.ApiException;
import com.selnelor.cameralib.utils.okhttp.exception.ExceptionEngine;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Subscriber for the streams of HttpRxObservable: onStart when subscribed (with the handle that
 * cancels the request), onSuccess with the unwrapped result (a JSON string), onError with an
 * ApiException.
 */
public abstract class HttpRxObserver implements Observer<Object> {

    public abstract void onStart(Disposable disposable);

    public abstract void onSuccess(Object response);

    public abstract void onError(ApiException e);

    @Override
    public void onSubscribe(Disposable d) {
        onStart(d);
    }

    @Override
    public void onNext(Object o) {
        onSuccess(o);
    }

    @Override
    public void onError(Throwable e) {
        onError((ApiException) ExceptionEngine.handleException(e));
    }

    @Override
    public void onComplete() {
    }
}
