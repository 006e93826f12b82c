/*
 * Builds UpdateSettings on each get. It pulls a fresh value from both providers, passes them to
 * ComponentModule.provideSettings and runs the result through ProtocolHelper.checkProvided.
 */
package common;

import app.core.ComponentModule;
import app.core.ProtocolHelper;
import app.core.UpdateService;
import app.core.UpdateSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Provides the update settings, built on the provided update service and package name. */
public final class SettingsProviderFactory implements Factory<UpdateSettings> {
    private final Provider<UpdateService> updateService;
    private final Provider<String> packageName;
    private final ComponentModule module;

    public SettingsProviderFactory(Provider<UpdateService> updateService, Provider<String> packageName, ComponentModule module) {
        this.updateService = updateService;
        this.packageName = packageName;
        this.module = module;
    }

    @Override
    public UpdateSettings get() {
        // The service provider is called before the package-name provider, and the checked result
        // is cast back to UpdateSettings.
        return (UpdateSettings) ProtocolHelper.checkProvided(module.provideSettings(updateService.get(), packageName.get()));
    }
}
