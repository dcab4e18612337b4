package app.map.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import bitmaps.BitmapHandle;
import parcels.ParcelableModel;
import wrappers.RemoteWrapper;
import writers.AppSettings;

public final class MarkerOptions extends ParcelableModel {
    public static final Parcelable.Creator<MarkerOptions> CREATOR = new MarkerOptionsCreator();
    public LatLng position;
    public String title;
    public String snippet;
    public BitmapHandle icon;
    /**
     * Default anchor (0.5, 1.0) puts the bottom centre of the icon at the position.
     */
    public float anchorU = 0.5f;
    public float anchorV = 1.0f;
    public boolean draggable;
    public boolean visible = true;
    public boolean flat = false;
    public float rotation = 0.0f;
    /**
     * Default info window anchor (0.5, 0.0) is the top centre of the icon.
     */
    public float infoWindowAnchorU = 0.5f;
    public float infoWindowAnchorV = 0.0f;
    public float alpha = 1.0f;
    public float zIndex;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field ids 2 to 15 are fixed. The reader matches fields by id, so renumbering breaks
        // parcels written with the old ids.
        int stash = AppSettings.beginHeader(parcel, 20293);
        AppSettings.writeParcelable(parcel, 2, this.position, flags);
        AppSettings.writeString(parcel, 3, this.title);
        AppSettings.writeString(parcel, 4, this.snippet);
        BitmapHandle handle = this.icon;
        // The icon travels as its binder. With no icon, a null binder is written.
        AppSettings.writeBinder(parcel, 5, handle == null ? null : handle.getWrapper().asBinder());
        AppSettings.writeFloat(parcel, 6, this.anchorU);
        AppSettings.writeFloat(parcel, 7, this.anchorV);
        AppSettings.writeBoolean(parcel, 8, this.draggable);
        AppSettings.writeBoolean(parcel, 9, this.visible);
        AppSettings.writeBoolean(parcel, 10, this.flat);
        AppSettings.writeFloat(parcel, 11, this.rotation);
        AppSettings.writeFloat(parcel, 12, this.infoWindowAnchorU);
        AppSettings.writeFloat(parcel, 13, this.infoWindowAnchorV);
        AppSettings.writeFloat(parcel, 14, this.alpha);
        AppSettings.writeFloat(parcel, 15, this.zIndex);
        AppSettings.finishHeader(parcel, stash);
    }

    /**
     * Rejects null here. Assigning the public field directly bypasses this check.
     */
    public final MarkerOptions setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latLng;
        return this;
    }

    public MarkerOptions() {
    }

    /**
     * Takes the icon as an IBinder, the form writeToParcel writes, and wraps it back into a
     * BitmapHandle.
     */
    public MarkerOptions(LatLng position, String title, String snippet, IBinder iBinder, float anchorU, float anchorV, boolean draggable, boolean visible, boolean flat, float rotation, float infoWindowAnchorU, float infoWindowAnchorV, float alpha, float zIndex) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        BitmapHandle handle = null;
        // A null binder leaves icon null, matching a marker written without an icon.
        if (iBinder != null) {
            RemoteWrapper wrapper = RemoteWrapper.Stub.asInterface(iBinder);
            handle = new BitmapHandle(wrapper, 1);
        }
        this.icon = handle;
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        this.draggable = draggable;
        this.visible = visible;
        this.flat = flat;
        this.rotation = rotation;
        this.infoWindowAnchorU = infoWindowAnchorU;
        this.infoWindowAnchorV = infoWindowAnchorV;
        this.alpha = alpha;
        this.zIndex = zIndex;
    }
}
