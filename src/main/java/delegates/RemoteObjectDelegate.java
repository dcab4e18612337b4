package delegates;

import android.os.RemoteException;

/**
 * A map object living in the maps service; equality and hash code are asked of the service.
 */
public interface RemoteObjectDelegate {
    boolean remoteEquals(RemoteObjectDelegate other) throws RemoteException;

    int remoteHashCode() throws RemoteException;
}
