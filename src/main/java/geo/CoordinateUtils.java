package geo;

import android.content.Context;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

/** Converts GPS (WGS-84) points from the camera's track files into AMap's coordinate frame. */
public final class CoordinateUtils {

    public static LatLng convert(Context context, double latitude, double longitude) {
        CoordinateConverter converter = new CoordinateConverter(context);
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(latitude, longitude));
        return converter.convert();
    }
}
