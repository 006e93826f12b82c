/*
 * Holds one static default, built once when the class loads, wrapping Boolean.FALSE.
 */
package config;

/** The registered config defaults: the feature is off. */
public final class ConfigRegistry {
    public static final ConfigDefaults DEFAULTS = new ConfigDefaults(Boolean.FALSE);

    private ConfigRegistry() {
    }
}
