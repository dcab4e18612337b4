/*
 * Rebuilds a CameraPosition from a Parcel in SafeParcelable form. After validating the object
 * header, it reads field headers in a loop: field 2 is the LatLng target and fields 3, 4 and 5 are
 * zoom, tilt and bearing. Any other id is skipped. Fields missing from the parcel keep their
 * defaults, a null target and 0 for each float.
 */
package app.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class CameraPositionCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the position where this object's data ends. The loop reads fields
        // until it reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        float zoom = 0.0f;
        LatLng target = null;
        float tilt = 0.0f;
        float bearing = 0.0f;

        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header, which hold the field id. The
            // reader helpers take the full header, whose upper bits give the field size.
            switch ((char) header) {
                case 2:
                    target = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    break;
                case 3:
                    zoom = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 4:
                    tilt = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 5:
                    bearing = SafeParcelReader.readFloat(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Throws if reading stopped anywhere but the end position, so a wrong field length is
        // reported instead of silently ignored.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CameraPosition(target, zoom, tilt, bearing);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CameraPosition[size];
    }
}
