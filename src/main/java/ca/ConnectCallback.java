package ca;

/** A point on GpsView's track drawing. */
public final class ConnectCallback {
    public float x;
    public float y;

    public ConnectCallback(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
