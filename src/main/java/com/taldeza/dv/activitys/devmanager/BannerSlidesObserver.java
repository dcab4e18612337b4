/*
 * Receives the HTTP result for the banner slides and feeds it to DeviceManagerActivity. On success
 * the response is compared as a string with the cached slides. Only a differing response is parsed
 * into the activity's bannerSlides. When both banners and devices exist, it is then cached and
 * shown by refreshing both adapters. An error with no cache schedules handler message 5030 after
 * three seconds.
 */
package com.taldeza.dv.activitys.devmanager;

import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.okhttp.exception.ApiException;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObserver;

import io.reactivex.disposables.Disposable;

public final class BannerSlidesObserver extends HttpRxObserver {
    public final DeviceManagerActivity activity;

    public BannerSlidesObserver(DeviceManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart(Disposable handle) {
    }

    @Override
    public final void onSuccess(Object response) {
        g_2.l("DeviceManagerActivity", "loadSlides banner onSuccess response:" + response.toString());
        Log.d("", "onSuccess response:" + response.toString());
        String lastSlides = CameraUtils.getSlidesCache(this.activity.getApplicationContext());
        // An empty cache never counts as a match, so once the cache is cleared the next response
        // is parsed again.
        if (!TextUtils.isEmpty(lastSlides) && lastSlides.equals(response.toString())) {
            g_2.l("DeviceManagerActivity", "7654123 与上次一样，不需要刷新");
            return;
        }
        this.activity.parseSlides(response);
        // The cache is written only when parsing produced slides and the device list is non-empty.
        // Otherwise the next identical response is parsed again instead of skipped.
        if (this.activity.bannerSlides.size() > 0 && this.activity.devices.size() > 0) {
            CameraUtils.saveSlidesCache(this.activity.getApplicationContext(), response.toString());
            // runOnUiThread keeps the adapter notifications on the UI thread, whichever thread
            // delivers onSuccess.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    StringBuilder sb = new StringBuilder();
                    sb.append("banner bannerAdapter.updateData(imgs)");
                    sb.append(BannerSlidesObserver.this.activity.bannerSlides.size());
                    g_2.m(sb.toString());
                    if (BannerSlidesObserver.this.activity.bannerAdapter != null) {
                        BannerSlidesObserver.this.activity.bannerAdapter.notifyDataSetChanged();
                    }
                    if (BannerSlidesObserver.this.activity.deviceAdapter != null) {
                        BannerSlidesObserver.this.activity.deviceAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public final void onError(ApiException e) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // A finishing activity gets no retry and no log.
                if (!BannerSlidesObserver.this.activity.isFinishing()) {
                    // The three-second retry is scheduled only while no slides are cached; with a
                    // cache the old banners stay and nothing is retried.
                    if (TextUtils.isEmpty(CameraUtils.getSlidesCache(BannerSlidesObserver.this.activity.getApplicationContext()))) {
                        BannerSlidesObserver.this.activity.handler.sendEmptyMessageDelayed(5030, 3000);
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("loadSlides ApiException e ");
                    sb.append(e.toString().toLowerCase());
                    g_2.n("DeviceManagerActivity", sb.toString());
                }
            }
        });
    }

}
