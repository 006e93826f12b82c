/*
 * Declares objects that create a new ad-settings value on request.
 */
package shared;

/** Supplies new ad settings. */
public interface SettingsSupplier {
    Object createAdSettings();
}
