/*
 * Builds an UpdateService on each get. It takes a fresh context from the provider, passes it to
 * ComponentModule.provideUpdateService and checks the result through ProtocolHelper.checkProvided.
 */
package common;

import android.content.Context;

import app.core.ComponentModule;
import app.core.ProtocolHelper;
import app.core.UpdateService;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Provides the update service for the provided context. */
public final class UpdateServiceFactory implements Factory<UpdateService> {
    private final ComponentModule module;
    private final Provider<Context> context;

    public UpdateServiceFactory(ComponentModule module, Provider<Context> context) {
        this.module = module;
        this.context = context;
    }

    @Override
    public UpdateService get() {
        // The checked result is cast back to UpdateService before it is returned.
        return (UpdateService) ProtocolHelper.checkProvided(module.provideUpdateService(context.get()));
    }
}
