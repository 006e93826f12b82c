/*
 * Holds a binder from another process and returns it unchanged from asBinder. Only code in this
 * package, such as ServiceStub, builds it.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;

/** The service's interface over a binder in another process. */
public final class ServiceProxy implements IInterface {
    private final IBinder remote;

    ServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
