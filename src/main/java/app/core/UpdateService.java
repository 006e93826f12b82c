/*
 * Holds the Context given to ComponentModule.provideUpdateService, fixed for its lifetime.
 */
package app.core;

import android.content.Context;

/** The update service of the app, bound to its context. */
public final class UpdateService {
    public final Context context;

    public UpdateService(Context context) {
        this.context = context;
    }
}
