/*
 * Models a polyline end cap that can cross a Parcel: a type, an optional bitmap and a reference
 * width. These are written as fields 2, 3 and 4, and CapCreator reads them back. The constructor
 * rejects type 3 unless a bitmap and a width above zero are both given, and accepts other types
 * with any values. Equality and hash use all three fields, while toString shows only the type.
 */
package app.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.maps.model.BitmapDescriptor;

import java.util.Arrays;

public class Cap extends AbstractSafeParcelable {
    public static final Parcelable.Creator<Cap> CREATOR = new CapCreator();

    public final int type;
    public final BitmapDescriptor bitmapDescriptor;
    public final Float bitmapRefWidth;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, type);
        BitmapDescriptor icon = bitmapDescriptor;
        // The bitmap travels as its wrapper's binder. A null bitmap writes a null binder, which
        // CapCreator turns back into a null descriptor.
        SafeParcelWriter.writeIBinder(parcel, 3, icon == null ? null : icon.getWrapper().asBinder(), false);
        SafeParcelWriter.writeFloatObject(parcel, 4, bitmapRefWidth, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public Cap(int type, BitmapDescriptor bitmapDescriptor, Float bitmapRefWidth) {
        // Example: type 3 with width 0f or null fails. Type 0 with width -1f passes, because width
        // is only checked for type 3.
        boolean hasWidth = bitmapRefWidth != null && bitmapRefWidth.floatValue() > 0.0F;
        // Type 3 needs both a bitmap and a positive reference width.
        boolean valid = type != 3 || (bitmapDescriptor != null && hasWidth);
        // checkArgument throws IllegalArgumentException with this formatted message when valid is
        // false.
        Preconditions.checkArgument(valid, String.format("Invalid Cap: type=%s bitmapDescriptor=%s bitmapRefWidth=%s", Integer.valueOf(type), bitmapDescriptor, bitmapRefWidth));
        this.type = type;
        this.bitmapDescriptor = bitmapDescriptor;
        this.bitmapRefWidth = bitmapRefWidth;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Cap)) {
            return false;
        }
        Cap cap = (Cap)object;
        return this.type == cap.type && Objects.equal(this.bitmapDescriptor, cap.bitmapDescriptor) && Objects.equal(this.bitmapRefWidth, cap.bitmapRefWidth);
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields that equals compares, so equal caps get equal hashes.
        Object[] objectArray = new Object[]{this.type, this.bitmapDescriptor, this.bitmapRefWidth};
        return Arrays.hashCode(objectArray);
    }

    @Override
    public String toString() {
        int type = this.type;
        return new StringBuilder(23).append("[Cap: type=").append(type).append("]").toString();
    }
}
