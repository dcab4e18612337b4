package app.map.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntFloatCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = z5.b_2.q(parcel);
        int intValue = 0;
        // Boxed, so an absent field 3 reaches g_2 as null, while an absent field 2 falls back to
        // 0.
        Float floatValue = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            char fieldId = (char) readInt;
            if (fieldId == 2) {
                intValue = z5.b_2.m(parcel, readInt);
            } else if (fieldId != 3) {
                z5.b_2.p(parcel, readInt);
            } else {
                floatValue = z5.b_2.k(parcel, readInt);
            }
        }
        z5.b_2.g(parcel, end);
        return new g_2(intValue, floatValue);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new g_2[size];
    }
}
