package shape;

/** Holds the one shared CornerPathBuilder, made on first use. */
public final class ShapeManager {
    private static CornerPathBuilder instance;

    private ShapeManager() {
    }

    public static synchronized CornerPathBuilder getInstance() {
        if (instance == null) {
            instance = new CornerPathBuilder();
        }
        return instance;
    }
}
