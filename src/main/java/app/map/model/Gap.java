/*
 * A pattern item of type 2 with a fixed length of 20, passed to the superclass and also kept in
 * its own field.
 */
package app.map.model;

public final class Gap extends PatternItem {
    public final float length;

    @Override
    public final String toString() {
        float length = this.length;
        return new StringBuilder(29).append("[Gap: length=").append(length).append("]").toString();
    }

    public Gap() {
        super(2, Float.valueOf(Math.max(20.0f, 0.0f)));
        this.length = Math.max(20.0f, 0.0f);
    }
}
