/*
 * Wraps the Context from which ComponentModule reads its context and package name.
 */
package app.core;

import android.content.Context;

/** The context the dependency holder builds its objects for. */
public final class ModuleContext {
    public final Context context;

    public ModuleContext(Context context) {
        this.context = context;
    }
}
