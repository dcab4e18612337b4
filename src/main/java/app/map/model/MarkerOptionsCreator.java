/*
 * Rebuilds a MarkerOptions from a SafeParcel parcel. Each known field id from 2 to 15 has its own
 * local with a default, the loop overwrites the locals it finds, and the constructor then receives
 * them all. Fields may arrive in any order.
 */
package app.map.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.LatLng;

public final class MarkerOptionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Object fields 2 to 5 start null, so a parcel without them passes null for the position,
        // both strings and the binder.
        LatLng latLng = null;
        String str = null;
        String secondStr = null;
        IBinder iBinder = null;
        // Floats start at 0.0 and booleans at false, except field 12, which defaults to 0.5, and
        // field 14, which defaults to 1.0.
        float floatField6 = 0.0f;
        float floatField7 = 0.0f;
        boolean boolField8 = false;
        boolean boolField9 = false;
        boolean boolField10 = false;
        float floatField11 = 0.0f;
        float floatField12 = 0.5f;
        float floatField13 = 0.0f;
        float floatField14 = 1.0f;
        float floatField15 = 0.0f;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Cases match the low 16 bits of the field int. Ids outside 2 to 15 go to skipUnknownField with the
            // full int, and a repeated id overwrites the earlier value.
            switch ((char) readInt) {
                case 2:
                    latLng = SafeParcelReader.createParcelable(parcel, readInt, LatLng.CREATOR);
                    break;
                case 3:
                    str = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 4:
                    secondStr = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 5:
                    // Field 5 is read as a raw IBinder and passed on unchanged.
                    iBinder = SafeParcelReader.readIBinder(parcel, readInt);
                    break;
                case 6:
                    floatField6 = SafeParcelReader.readFloat(parcel, readInt);
                    break;
                case 7:
                    floatField7 = SafeParcelReader.readFloat(parcel, readInt);
                    break;
                case 8:
                    boolField8 = SafeParcelReader.readBoolean(parcel, readInt);
                    break;
                case 9:
                    boolField9 = SafeParcelReader.readBoolean(parcel, readInt);
                    break;
                case 10:
                    boolField10 = SafeParcelReader.readBoolean(parcel, readInt);
                    break;
                case 11:
                    floatField11 = SafeParcelReader.readFloat(parcel, readInt);
                    break;
                case 12:
                    floatField12 = SafeParcelReader.readFloat(parcel, readInt);
                    break;
                case 13:
                    floatField13 = SafeParcelReader.readFloat(parcel, readInt);
                    break;
                case 14:
                    floatField14 = SafeParcelReader.readFloat(parcel, readInt);
                    break;
                case 15:
                    floatField15 = SafeParcelReader.readFloat(parcel, readInt);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Fails through the reader when the read position does not land exactly on end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field ids 2 to 15 in order, so a new or moved field must keep this
        // order in sync with the constructor.
        return new MarkerOptions(latLng, str, secondStr, iBinder, floatField6, floatField7, boolField8, boolField9, boolField10,
                floatField11, floatField12, floatField13, floatField14, floatField15);
    }

    @Override
    public final Object[] newArray(int size) {
        // Used when an array of these objects is read from a parcel.
        return new MarkerOptions[size];
    }
}
