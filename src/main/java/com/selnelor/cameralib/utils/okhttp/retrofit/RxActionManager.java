/*
 * Contract for tracking Disposables by tag so requests can be cancelled by key.
 */
package com.selnelor.cameralib.utils.okhttp.retrofit;

import io.reactivex.disposables.Disposable;

public interface RxActionManager<T> {

    void add(T tag, Disposable subscription);

    void remove(T tag);

    void cancel(T tag);
}
