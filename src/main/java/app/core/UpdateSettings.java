/*
 * Pairs an UpdateService with a package name. ComponentModule.provideSettings builds it from the
 * provided service and name.
 */
package app.core;

/** The update settings of one package, using the given update service. */
public final class UpdateSettings {
    public final UpdateService service;
    public final String packageName;

    public UpdateSettings(UpdateService service, String packageName) {
        this.service = service;
        this.packageName = packageName;
    }
}
