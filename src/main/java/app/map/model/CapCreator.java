/*
 * Reads a Cap back from a Parcel written by Cap.writeToParcel. Field 2 is the type, field 3 the
 * bitmap's binder and field 4 the reference width, and unknown ids are skipped. The Cap is built
 * only after the whole object is read. Its constructor's type 3 check therefore runs on the final
 * values, and it throws for a type 3 parcel lacking a bitmap or a positive width.
 */
package app.map.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;

public final class CapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        BitmapDescriptor bitmapDescriptor = null;
        int type = 0;
        IBinder binder = null;
        Float width = null;

        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch ((char) header) {
                case '\002' -> type = SafeParcelReader.readInt(parcel, header);
                case '\003' -> binder = SafeParcelReader.readIBinder(parcel, header);
                case '\004' -> width = SafeParcelReader.readFloatObject(parcel, header);
                default -> SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        // A missing or null binder leaves the descriptor null rather than wrapping nothing.
        if (binder != null) {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(binder);
            bitmapDescriptor = new BitmapDescriptor(wrapper);
        }

        return new Cap(type, bitmapDescriptor, width);
    }

    @Override
    public final Object[] newArray(int i) {
        return new Cap[i];
    }
}
