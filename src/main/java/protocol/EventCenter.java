package protocol;

/** Holds the one listener for device events; the album clears it once its list has loaded. */
public final class EventCenter {
    private static final EventCenter INSTANCE = new EventCenter();

    public Object listener;

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public void setListener(Object listener) {
        this.listener = listener;
    }
}
