/*
 * Wraps a remote delegate whose equals and hashCode are answered by remote calls. Any
 * RemoteException is rethrown as the unchecked RemoteCallException, so callers of these Object
 * methods need no checked handling.
 */
package app.map.model;

import android.os.RemoteException;

import java.util.Objects;

import delegates.RemoteObjectDelegate;

public final class RemoteObjectWrapper {
    public final RemoteObjectDelegate remote;

    public RemoteObjectWrapper(RemoteObjectDelegate remote) {
        // A null delegate fails here with a NullPointerException carrying the message null
        // reference, instead of later inside equals or hashCode.
        Objects.requireNonNull(remote, "null reference");
        this.remote = remote;
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof RemoteObjectWrapper)) {
            return false;
        }
        try {
            return this.remote.remoteEquals(((RemoteObjectWrapper) object).remote);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    @Override
    public final int hashCode() {
        try {
            RemoteObjectDelegate remote = this.remote;
            return remote.remoteHashCode();
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }
}
