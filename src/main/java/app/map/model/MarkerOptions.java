/*
 * Holds a map marker's settings and writes them to a Parcel as SafeParcelable fields 2 through 15,
 * in a fixed id order. By default the marker is visible, not flat and not draggable, anchored at
 * the middle of its bottom edge. Its info window is anchored at the top middle, at full opacity
 * and with no rotation. The long constructor takes the same values in field order, with the icon
 * given as a binder. setPosition returns this so calls can be chained.
 */
package app.map.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;

public final class MarkerOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<MarkerOptions> CREATOR = new MarkerOptionsCreator();
    public LatLng position;
    public String title;
    public String snippet;
    public BitmapDescriptor icon;
    public float anchorU = 0.5f;
    public float anchorV = 1.0f;
    public boolean draggable;
    public boolean visible = true;
    public boolean flat = false;
    public float rotation = 0.0f;
    public float infoWindowAnchorU = 0.5f;
    public float infoWindowAnchorV = 0.0f;
    public float alpha = 1.0f;
    public float zIndex;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader reserves the header and returns its position. finishObjectHeader later
        // fills in the total size there, so every field write must sit between the two.
        int stash = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 2, this.position, flags, false);
        SafeParcelWriter.writeString(parcel, 3, this.title, false);
        SafeParcelWriter.writeString(parcel, 4, this.snippet, false);
        BitmapDescriptor handle = this.icon;
        // A null icon is written as a null binder. The long constructor maps a null binder back to
        // a null icon, so the round trip keeps icon null.
        SafeParcelWriter.writeIBinder(parcel, 5, handle == null ? null : handle.getWrapper().asBinder(), false);
        SafeParcelWriter.writeFloat(parcel, 6, this.anchorU);
        SafeParcelWriter.writeFloat(parcel, 7, this.anchorV);
        SafeParcelWriter.writeBoolean(parcel, 8, this.draggable);
        SafeParcelWriter.writeBoolean(parcel, 9, this.visible);
        SafeParcelWriter.writeBoolean(parcel, 10, this.flat);
        SafeParcelWriter.writeFloat(parcel, 11, this.rotation);
        SafeParcelWriter.writeFloat(parcel, 12, this.infoWindowAnchorU);
        SafeParcelWriter.writeFloat(parcel, 13, this.infoWindowAnchorV);
        SafeParcelWriter.writeFloat(parcel, 14, this.alpha);
        SafeParcelWriter.writeFloat(parcel, 15, this.zIndex);
        SafeParcelWriter.finishObjectHeader(parcel, stash);
    }

    public final MarkerOptions setPosition(LatLng latLng) {
        // Rejects null up front. The position field can still be null if setPosition is never
        // called, since the no-argument constructor leaves it unset.
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latLng;
        return this;
    }

    /**
     * Keeps every field default. position, title, snippet and icon start as null, and zIndex
     * starts at 0.
     */
    public MarkerOptions() {
    }

    /**
     * Takes the icon as an IBinder, the form writeToParcel writes, and wraps it back into a
     * BitmapDescriptor.
     */
    public MarkerOptions(LatLng position, String title, String snippet, IBinder iBinder, float anchorU, float anchorV, boolean draggable, boolean visible, boolean flat, float rotation, float infoWindowAnchorU, float infoWindowAnchorV, float alpha, float zIndex) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        BitmapDescriptor handle = null;
        if (iBinder != null) {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(iBinder);
            handle = new BitmapDescriptor(wrapper);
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
