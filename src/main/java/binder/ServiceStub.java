/*
 * Static helper: asInterface returns null only for a null binder.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;

/** Gives a service's interface for a binder: the local object in this process, else a proxy. */
public final class ServiceStub {
    public static final String DESCRIPTOR = "binder.IService";

    private ServiceStub() {
    }

    public static IInterface asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // queryLocalInterface matches by DESCRIPTOR, so it must equal the descriptor the local
        // object was attached with.
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local != null ? local : new ServiceProxy(binder);
    }
}
