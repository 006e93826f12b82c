/*
 * Acts as a Dagger factory for the Context: each get() asks ComponentModule.provideContext again
 * and passes the result through ProtocolHelper.checkProvided before the cast.
 */
package services;

import android.content.Context;

import app.core.ComponentModule;
import app.core.ProtocolHelper;

import dagger.internal.Factory;

/** Provides the module's context. */
public final class ModuleProviderFactory implements Factory<Context> {
    private final ComponentModule module;

    public ModuleProviderFactory(ComponentModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return (Context) ProtocolHelper.checkProvided(module.provideContext());
    }
}
