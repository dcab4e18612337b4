package com.taldeza.dv.activitys.preview.view.ijk;

import android.os.Bundle;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Lets the ijk player go ahead with every network open it announces. */
public final class NativeInvokeListener implements IjkMediaPlayer.OnNativeInvokeListener {
    @Override
    public boolean onNativeInvoke(int what, Bundle args) {
        return true;
    }
}
