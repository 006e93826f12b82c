/*
 * Serves one module binding chosen by id. Only id 4 is handled, giving the module's package name
 * after ProtocolHelper.checkProvided.
 */
package common;

import app.core.ComponentModule;
import app.core.ProtocolHelper;

import dagger.internal.Factory;

/** Provides the module's binding with the given id: 4 is the package name. */
public final class IndexedModuleProvider<T> implements Factory<T> {
    private final ComponentModule module;
    private final int id;

    public IndexedModuleProvider(ComponentModule module, int id) {
        this.module = module;
        this.id = id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (id == 4) {
            return (T) ProtocolHelper.checkProvided(module.providePackageName());
        }
        // Any other id throws an AssertionError carrying the id, on every get call.
        throw new AssertionError(id);
    }
}
