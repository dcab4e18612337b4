/*
 * Holds a fixed AlbumActvity reference so other album callbacks can reach the activity through it.
 */
package com.taldeza.dv.activitys.album;

import listener.ItemClickListener;

public final class AlbumActivityRef implements ItemClickListener {
    public final AlbumActvity activity;

    public AlbumActivityRef(AlbumActvity activity) {
        this.activity = activity;
    }
}
