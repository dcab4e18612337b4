package app.wifi2;

/** Told by WifiConnectManager when joining the camera network fails (a short reason, may be empty). */
public interface WifiConnectCallback {
    void onFailure(String reason);
}
