// Stand-in for Google Maps' OnMapReadyCallback: told the map once MapView has created it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
