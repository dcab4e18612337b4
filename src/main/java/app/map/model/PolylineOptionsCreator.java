/*
 * Rebuilds a PolylineOptions from a SafeParcel parcel. Field 2 is a LatLng list and field 12 a
 * PatternItem list, fields 9 and 10 are Cap values, and the rest are numbers and flags. Each read
 * fills a local, and the constructor takes them in field-id order.
 */
package app.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class PolylineOptionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Both lists and both caps start null, so any of them absent from the parcel reaches the
        // constructor as null.
        ArrayList list = null;
        Cap cap = null;
        Cap secondCap = null;
        ArrayList patternList = null;
        // The locals are declared out of order, but the constructor below takes them by field id,
        // 3 before 4 before 5.
        float floatField5 = 0.0f;
        float floatField3 = 0.0f;
        int intField4 = 0;
        boolean boolField6 = false;
        boolean boolField7 = false;
        boolean boolField8 = false;
        int intField11 = 0;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Ids are the low 16 bits of the int. Anything outside 2 to 12 is skipped, and a
            // repeated id keeps the last value.
            switch ((char) readInt) {
                case 2:
                    // Each list element is built with LatLng.CREATOR.
                    list = SafeParcelReader.createTypedList(parcel, readInt, LatLng.CREATOR);
                    break;
                case 3:
                    floatField3 = SafeParcelReader.readFloat(parcel, readInt);
                    break;
                case 4:
                    intField4 = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 5:
                    floatField5 = SafeParcelReader.readFloat(parcel, readInt);
                    break;
                case 6:
                    boolField6 = SafeParcelReader.readBoolean(parcel, readInt);
                    break;
                case 7:
                    boolField7 = SafeParcelReader.readBoolean(parcel, readInt);
                    break;
                case 8:
                    boolField8 = SafeParcelReader.readBoolean(parcel, readInt);
                    break;
                case 9:
                    // Fields 9 and 10 both read Cap values into separate constructor slots, so
                    // swapping these cases swaps them.
                    cap = SafeParcelReader.createParcelable(parcel, readInt, Cap.CREATOR);
                    break;
                case 10:
                    secondCap = SafeParcelReader.createParcelable(parcel, readInt, Cap.CREATOR);
                    break;
                case 11:
                    intField11 = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 12:
                    patternList = SafeParcelReader.createTypedList(parcel, readInt, PatternItem.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Fails through the reader when the read position is not exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments run in field-id order from 2 to 12.
        return new PolylineOptions(list, floatField3, intField4, floatField5, boolField6, boolField7, boolField8, cap, secondCap,
                intField11, patternList);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PolylineOptions[size];
    }
}
