/*
 * Supplies the ad-settings flag; get always returns the shared SettingsDefaults.FLAG object and
 * never builds a new one.
 */
package measure;

import shared.SettingsDefaults;
import shared.SettingsFlag;

/** Hands out the ad-settings flag in effect; nothing overrides the registered default. */
public final class SettingsSource {
    public static final SettingsSource INSTANCE = new SettingsSource();

    public SettingsFlag get() {
        return SettingsDefaults.FLAG;
    }
}
