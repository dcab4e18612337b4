/*
 * A line cap of type 0 with no bitmap or width, shown as [ButtCap].
 */
package app.map.model;

public final class ButtCap extends Cap {
    @Override
    public final String toString() {
        return "[ButtCap]";
    }

    public ButtCap() {
        super(0, null, null);
    }
}
