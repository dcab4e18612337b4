package com.taldeza.dv.activitys.preview.view.ijk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Keeps the video view's player alive while no view shows it, for background play. */
public class MediaPlayerService extends Service {
    public static tv.danmaku.ijk.media.player.IMediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
