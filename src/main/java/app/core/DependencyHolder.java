package app.core;

import common.IndexedModuleProvider;
import common.IndexedProvider;
import common.SettingsProviderFactory;
import common.UpdateServiceFactory;

import inject.Provider;
import inject.Providers;

public final class DependencyHolder {
    public ComponentModule store;
    public Provider<UpdateSettings> settingsProvider;
    public Provider<UpdateService> updateService;

    /**
     * Each provider is a singleton, so one instance exists per holder. updateService must be built
     * before settingsProvider, whose factory takes it.
     */
    public DependencyHolder(ModuleContext context) {
        this.store = new ComponentModule(context);
        Provider moduleProvider = Providers.singleton(new services.ModuleProviderFactory(this.store));
        this.updateService = Providers.singleton(new UpdateServiceFactory(this.store, moduleProvider));
        this.settingsProvider = Providers.singleton(new IndexedProvider(Providers.singleton(new SettingsProviderFactory(this.updateService, Providers.singleton(new IndexedModuleProvider(this.store, 4)), this.store)), 8));
    }
}
