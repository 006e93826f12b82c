/*
 * Holds the single default ad-settings flag, which every caller shares as one object.
 */
package shared;

/** The registered default of the ad settings: debug logging off. */
public final class SettingsDefaults {
    public static final SettingsFlag FLAG = new SettingsFlag("debug_logging", false);

    private SettingsDefaults() {
    }
}
