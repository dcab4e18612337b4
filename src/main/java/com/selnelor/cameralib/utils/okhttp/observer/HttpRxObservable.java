/*
 * Builds subscribe-ready Observables from Retrofit calls. ServerResultFunction unwraps the payload
 * or raises ServerException, and HttpResultFunction converts any error. The work runs on the io
 * scheduler and results arrive on the Android main thread. The overloads differ only in optional
 * RxLifecycle binding, and each falls back to the unbound chain when the provider is null.
 */
package com.selnelor.cameralib.utils.okhttp.observer;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.utils.okhttp.function.HttpResultFunction;
import com.selnelor.cameralib.utils.okhttp.function.ServerResultFunction;
import com.selnelor.cameralib.utils.okhttp.retrofit.HttpResponse;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.Map;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Describe: 请求数据的简单封装
 */
public class HttpRxObservable {

    private static void showLog(Map<String, Object> maps) {
        if (null == maps || 0 == maps.size()) {
            g_2.n("", "[http request]:");
        }

        g_2.n("", "[http request]:" + new Gson().toJson(maps));
    }

    /**
     * onErrorResumeNext sits after map, so a ServerException thrown for an unsuccessful response
     * also passes through HttpResultFunction. subscribeOn(io) moves the HTTP call off the main
     * thread.
     */
    public static Observable getObservable(Observable<HttpResponse> observable) {
        return observable.map(new ServerResultFunction())
                .onErrorResumeNext(new HttpResultFunction())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * bindToLifecycle ends the stream at the provider's matching end event. It is composed before
     * onErrorResumeNext, so errors are still converted.
     */
    public static Observable getObservable(Observable<HttpResponse> observable, LifecycleProvider lifecycle) {
        if (null != lifecycle)
            return observable.map(new ServerResultFunction())
                    .compose(lifecycle.bindToLifecycle())
                    .onErrorResumeNext(new HttpResultFunction())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

        return getObservable(observable);
    }

    /**
     * Ends the stream when untilEvent occurs; for example, ActivityEvent.DESTROY stops it at
     * onDestroy.
     */
    public static Observable getObservable(Observable<HttpResponse> observable, LifecycleProvider<ActivityEvent> lifecycle, ActivityEvent untilEvent) {
        if (null != lifecycle)
            return observable.map(new ServerResultFunction())
                    .compose(lifecycle.bindUntilEvent(untilEvent))
                    .onErrorResumeNext(new HttpResultFunction())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

        return getObservable(observable);
    }

    /**
     * Fragment counterpart of the overload above.
     */
    public static Observable getObservable(Observable<HttpResponse> observable, LifecycleProvider<FragmentEvent> lifecycle, FragmentEvent untilEvent) {
        if (null != lifecycle)
            return observable.map(new ServerResultFunction())
                    .compose(lifecycle.bindUntilEvent(untilEvent))
                    .onErrorResumeNext(new HttpResultFunction())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

        return getObservable(observable);
    }
}
