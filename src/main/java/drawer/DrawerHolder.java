package drawer;

/** The one ArcDrawer the dashboard views share; each sets its own canvas before drawing. */
public final class DrawerHolder {
    public static final DrawerHolder INSTANCE = new DrawerHolder();

    public final ArcDrawer drawer = new ArcDrawer();

    private DrawerHolder() {
    }
}
