/*
 * Holds a polyline's points and style and writes them to a Parcel as SafeParcelable fields 2
 * through 12. The defaults are width 10, opaque black, z-index 0, visible, neither geodesic nor
 * clickable, butt caps at both ends, joint type 0 and no pattern.
 */
package app.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class PolylineOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PolylineOptions> CREATOR = new PolylineOptionsCreator();

    public final List<LatLng> points;
    public float width = 10.0f;
    /**
     * -16777216 is 0xFF000000 as an ARGB int: alpha 255 with zero red, green and blue, which is
     * opaque black.
     */
    public int color = -16777216;
    public float zIndex = 0.0f;
    public boolean visible = true;
    public boolean geodesic = false;
    public boolean clickable = false;
    /**
     * Each instance gets its own ButtCap objects. The full constructor keeps them whenever it is
     * passed a null cap.
     */
    public Cap startCap = new ButtCap();
    public Cap endCap = new ButtCap();
    public int jointType;
    public List<PatternItem> pattern;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeTypedList(parcel, 2, points, false);
        SafeParcelWriter.writeFloat(parcel, 3, width);
        SafeParcelWriter.writeInt(parcel, 4, color);
        SafeParcelWriter.writeFloat(parcel, 5, zIndex);
        SafeParcelWriter.writeBoolean(parcel, 6, visible);
        SafeParcelWriter.writeBoolean(parcel, 7, geodesic);
        SafeParcelWriter.writeBoolean(parcel, 8, clickable);
        SafeParcelWriter.writeParcelable(parcel, 9, startCap, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 10, endCap, flags, false);
        SafeParcelWriter.writeInt(parcel, 11, jointType);
        SafeParcelWriter.writeTypedList(parcel, 12, pattern, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public PolylineOptions() {
        jointType = 0;
        pattern = null;
        // points is final and starts empty, so the no-argument form always has a list to add to.
        // pattern stays null.
        points = new ArrayList<>();
    }

    public PolylineOptions(List points, float width, int color, float zIndex,
                            boolean visible, boolean geodesic, boolean clickable,
                            Cap startCap, Cap endCap, int jointType, List<PatternItem> pattern) {
        // The list is stored as given, so later changes the caller makes to it show up in points.
        this.points = points;
        this.width = width;
        this.color = color;
        this.zIndex = zIndex;
        this.visible = visible;
        this.geodesic = geodesic;
        this.clickable = clickable;
        // A null cap keeps the default ButtCap instead of storing null, so this constructor never
        // leaves startCap or endCap null.
        if (startCap != null) {
            this.startCap = startCap;
        }
        if (endCap != null) {
            this.endCap = endCap;
        }
        this.jointType = jointType;
        this.pattern = pattern;
    }
}
