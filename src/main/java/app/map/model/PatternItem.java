package app.map.model;

/**
 * Base of the polyline pattern items: Dot is type 1 with no length, Gap type 2 with its length.
 */
public class PatternItem {
    private final int type;
    private final Float length;

    public PatternItem(int type, Float length) {
        this.type = type;
        this.length = length;
    }
}
