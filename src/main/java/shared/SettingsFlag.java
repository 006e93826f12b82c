/*
 * Pairs a settings key with a boolean value and can turn the pair into a Bundle.
 */
package shared;

import android.os.Bundle;

/** A named ad-settings switch; create() builds the settings it stands for. */
public final class SettingsFlag {
    public final String key;
    public final boolean value;

    public SettingsFlag(String key, boolean value) {
        this.key = key;
        this.value = value;
    }

    /** A new settings bundle holding this switch. */
    public Bundle create() {
        // Builds a new bundle on each call, sized for its one entry, so one caller's changes do
        // not reach another.
        Bundle settings = new Bundle(1);
        settings.putBoolean(key, value);
        return settings;
    }
}
