package mapinterface;

/** Takes over a tap on the map's offline-map button. */
public interface OfflineMapCallback {
    void onOfflineMapClick();
}
