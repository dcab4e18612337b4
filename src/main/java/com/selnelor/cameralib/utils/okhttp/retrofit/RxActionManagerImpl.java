/*
 * Lazily created singleton that keeps one Disposable per tag in an ArrayMap. Callers add a
 * subscription under a tag; cancel disposes it and forgets it, while remove only forgets it.
 */
package com.selnelor.cameralib.utils.okhttp.retrofit;

import io.reactivex.disposables.Disposable;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.ArrayMap;

/**
 * Describe: 请求操作的控制类  参照RxActionManager类
 */
public class RxActionManagerImpl implements RxActionManager<Object> {

    /**
     * One entry per tag: adding under an existing tag replaces the old Disposable without
     * disposing it.
     */
    private ArrayMap<Object, Disposable> mMaps;
    private static volatile RxActionManagerImpl mInstance = null;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private RxActionManagerImpl() {
        mMaps = new ArrayMap<>();
    }

    /**
     * Double-checked locking; the volatile field makes the built instance visible to other threads
     * once it is assigned.
     */
    public static RxActionManagerImpl getInstance() {
        if (mInstance == null) {
            synchronized (RxActionManagerImpl.class) {
                if (mInstance == null) {
                    mInstance = new RxActionManagerImpl();
                }
            }
        }
        return mInstance;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void add(Object tag, Disposable subscription) {
        mMaps.put(tag, subscription);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void cancel(Object tag) {
        if (mMaps.isEmpty()) {
            return;
        }
        if (mMaps.get(tag) == null) {
            return;
        }
        // Disposes only a live subscription, then drops the entry in either case.
        if (!mMaps.get(tag).isDisposed()) {
            mMaps.get(tag).dispose();
        }
        mMaps.remove(tag);
    }

    /**
     * An unknown tag counts as disposed, so true means no live request is held under that tag.
     */
    public boolean isDisposed(Object tag) {
        if (mMaps.isEmpty() || mMaps.get(tag) == null)
            return true;
        return mMaps.get(tag).isDisposed();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void remove(Object tag) {
        // Unlike cancel, this leaves the Disposable running.
        if (!mMaps.isEmpty()) {
            mMaps.remove(tag);
        }
    }
}
