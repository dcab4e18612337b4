/*
 * Binder interface for the IObjectWrapper descriptor. Stub is the receiving base class, and
 * asInterface turns an IBinder into this interface.
 */
package app.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.common.zzb; // Play services' binder stub base (shrunk name)

public interface RemoteObjectWrapper extends IInterface {
    public static abstract class Stub extends zzb implements RemoteObjectWrapper {

        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static RemoteObjectWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A binder in this process answers queryLocalInterface with its own stub, which is
            // returned as is. Any other binder is wrapped in ObjectWrapperProxy under the same
            // descriptor.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (queryLocalInterface instanceof RemoteObjectWrapper) {
                return (RemoteObjectWrapper) queryLocalInterface;
            }
            return new ObjectWrapperProxy(iBinder);
        }
    }
}
