package mapinterface;

/** Told once the map can take markers and lines. */
public interface MapReadyCallback {
    void onMapReady();
}
