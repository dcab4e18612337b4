/*
 * An unchecked exception that carries a RemoteException as its cause.
 */
package app.map.model;

import android.os.RemoteException;

public final class RemoteCallException extends RuntimeException {
    public RemoteCallException(RemoteException remoteException) {
        super(remoteException);
    }
}
