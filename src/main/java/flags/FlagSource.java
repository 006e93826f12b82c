/*
 * A singleton whose get always returns the same ConfigRegistry.DEFAULTS instance; nothing is
 * cached or looked up.
 */
package flags;

import config.ConfigDefaults;
import config.ConfigRegistry;

/** Hands out the config in effect; nothing overrides the registered defaults. */
public final class FlagSource {
    public static final FlagSource INSTANCE = new FlagSource();

    public ConfigDefaults get() {
        return ConfigRegistry.DEFAULTS;
    }
}
