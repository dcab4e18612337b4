/*
 * Rebuilds a PatternItem from a SafeParcel-encoded parcel, reading field 2 as an int and field 3
 * as a boxed Float and skipping every other field.
 */
package app.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntFloatCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // The returned end is the offset where this object's data stops, and the loop reads field
        // headers until it reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int intValue = 0;
        // Boxed, so an absent field 3 reaches PatternItem as null, while an absent field 2 falls
        // back to 0.
        Float floatValue = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The field id is the low 16 bits of the header int, while the full int goes to the
            // reader so it can find the field's size.
            char fieldId = (char) readInt;
            if (fieldId == 2) {
                intValue = SafeParcelReader.readInt(parcel, readInt);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, readInt);
            } else {
                floatValue = SafeParcelReader.readFloatObject(parcel, readInt);
            }
        }
        // Checks that the reads ended exactly at end, so a wrong field size is caught here.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PatternItem(intValue, floatValue);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new PatternItem[size];
    }
}
