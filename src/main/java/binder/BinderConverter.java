/*
 * Maps a raw IBinder to an object implementing the carried interface.
 */
package binder;

import android.os.IBinder;

/** Turns a binder into the interface it carries. */
public interface BinderConverter {
    Object fromBinder(IBinder binder);
}
