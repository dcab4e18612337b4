package app.dynamic;

import android.os.IBinder;

import com.google.android.gms.internal.common.zza; // Play services' binder proxy base (shrunk name)

/**
 * Client side for a binder in another process. Its descriptor must equal the one in
 * RemoteObjectWrapper.Stub.
 */
public final class ObjectWrapperProxy extends zza implements RemoteObjectWrapper {

    public ObjectWrapperProxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
