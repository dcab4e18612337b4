package app.dynamic;

import android.os.IBinder;

import ipc.BinderProxyBase;

/**
 * Client side for a binder in another process. Its descriptor must equal the one in
 * RemoteObjectWrapper.Stub.
 */
public final class ObjectWrapperProxy extends BinderProxyBase implements RemoteObjectWrapper {

    public ObjectWrapperProxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
