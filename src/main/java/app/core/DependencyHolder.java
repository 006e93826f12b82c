/*
 * Builds the dependency graph for update settings and the update service from one ModuleContext.
 * Each provider is wrapped in DoubleCheck.provider, so it creates its value once on first use and
 * then reuses it. The order of the statements matters, because each provider is built from ones
 * created before it.
 */
package app.core;

import common.IndexedModuleProvider;
import common.IndexedProvider;
import common.SettingsProviderFactory;
import common.UpdateServiceFactory;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;

public final class DependencyHolder {
    public ComponentModule store;
    public Provider<UpdateSettings> settingsProvider;
    public Provider<UpdateService> updateService;

    public DependencyHolder(ModuleContext context) {
        this.store = new ComponentModule(context);
        Provider moduleProvider = DoubleCheck.provider(new services.ModuleProviderFactory(this.store));
        this.updateService = DoubleCheck.provider(new UpdateServiceFactory(this.store, moduleProvider));
        // The settings chain depends on the already wrapped updateService, so both consumers share
        // one update service instance.
        this.settingsProvider = DoubleCheck.provider(new IndexedProvider(DoubleCheck.provider(new SettingsProviderFactory(this.updateService, DoubleCheck.provider(new IndexedModuleProvider(this.store, 4)), this.store)), 8));
    }
}
