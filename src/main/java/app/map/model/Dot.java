/*
 * A pattern item of type 1 with no length, shown as [Dot].
 */
package app.map.model;

public final class Dot extends PatternItem {
    @Override
    public final String toString() {
        return "[Dot]";
    }

    public Dot() {
        super(1, null);
    }
}
