/*
 * Builds the update objects from one ModuleContext. provideContext and providePackageName read its
 * context, and provideSettings joins a service with a package name. Each provide call creates a
 * new object.
 */
package app.core;

import android.content.Context;

/** Makes the objects the dependency holder provides. */
public final class ComponentModule {
    private final ModuleContext context;

    public ComponentModule(ModuleContext context) {
        this.context = context;
    }

    public Context provideContext() {
        return context.context;
    }

    public String providePackageName() {
        return context.context.getPackageName();
    }

    /**
     * Uses the context passed in, not the module's own.
     */
    public UpdateService provideUpdateService(Context context) {
        return new UpdateService(context);
    }

    public UpdateSettings provideSettings(UpdateService service, String packageName) {
        return new UpdateSettings(service, packageName);
    }
}
