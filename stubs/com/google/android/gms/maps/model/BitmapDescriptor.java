// Stand-in for Google Maps' BitmapDescriptor: remembers the marker image it was made from (a bitmap,
// a drawable resource id, or the maps service's object wrapper); nothing is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;
    private final IObjectWrapper wrapper;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.wrapper = null;
    }

    public BitmapDescriptor(IObjectWrapper wrapper) {
        this.bitmap = null;
        this.resourceId = 0;
        this.wrapper = wrapper;
    }

    public IObjectWrapper getWrapper() {
        return wrapper;
    }
}
