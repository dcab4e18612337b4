package com.taldeza.dv.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bumptech.glide.manager.g_2;
import app.foreground.KeepAliveThread;

/**
 * Declared in the manifest, but nothing in the app starts or binds it, and nothing should: the
 * foreground MessageService, started on every screen's resume, already keeps the app alive, and
 * this service's thread only counts and logs keep-alive rounds.
 */
public class KeepAliveService extends Service {

    public boolean running = false;
    public boolean enabled = true;
    public int restartCount = 0;

    public KeepAliveService() {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        g_2.l("KeepAliveService", "onCreate");
        running = true;
        KeepAliveThread thread = new KeepAliveThread(this);
        thread.start();

        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        g_2.l("KeepAliveService", "onDestroy");
        running = false;
        super.onDestroy();

    }
}
