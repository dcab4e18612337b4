/*
 * Holds a fixed AlbumActvity reference in a form usable as a WifiStateReceiver listener.
 */
package com.taldeza.dv.activitys.album;

public final class AlbumHostListener implements receiver.WifiStateReceiver.Listener {
    public final AlbumActvity activity;

    public AlbumHostListener(AlbumActvity activity) {
        this.activity = activity;
    }
}
