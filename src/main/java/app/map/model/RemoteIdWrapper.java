/*
 * Wraps a remote delegate so that equals and hashCode are answered by the delegate through remote
 * calls. Any RemoteException becomes the unchecked RemoteCallException. Equality holds only
 * against other RemoteIdWrapper instances.
 */
package app.map.model;

import android.os.RemoteException;

import delegates.RemoteIdDelegate;

public final class RemoteIdWrapper {
    public final RemoteIdDelegate remote;

    public RemoteIdWrapper(RemoteIdDelegate remote) {
        this.remote = remote;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof RemoteIdWrapper)) {
            return false;
        }
        try {
            return remote.remoteEquals(((RemoteIdWrapper) obj).remote);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    @Override
    public final int hashCode() {
        try {
            return remote.remoteHashCode();
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }
}
