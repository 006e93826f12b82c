/*
 * Holds a single immutable value, returned unchanged by value(); ConfigRegistry builds one with
 * FALSE.
 */
package config;

/** A config value that holds while nothing overrides it. */
public final class ConfigDefaults {
    private final Object value;

    public ConfigDefaults(Object value) {
        this.value = value;
    }

    public Object value() {
        return value;
    }
}
