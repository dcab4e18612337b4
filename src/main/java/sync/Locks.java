package sync;

/** The lock shared by the album's file list, its loaders and the thumbnail cache. */
public final class Locks {
    public static final Object lock = new Object();
    public static final Object LOCK = lock;
    public static final Object FILE_LIST = lock;
}
