package geometry;

/** A point on the dashboard's canvas, in pixels. */
public class ScreenPoint {
    public float x;
    public float y;

    public ScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return x + "," + y;
    }
}
