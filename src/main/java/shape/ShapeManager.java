package shape;

/** The app's one shape helper, made on first use; the home screen makes sure it exists. */
public final class ShapeManager {
    private static ShapeManager instance;

    private ShapeManager() {
    }

    public static synchronized ShapeManager getInstance() {
        if (instance == null) {
            instance = new ShapeManager();
        }
        return instance;
    }
}
