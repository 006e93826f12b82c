/*
 * Single-method interface; callers get the config value as an untyped Object.
 */
package config;

/** Supplies the config value in effect. */
public interface ConfigProvider {
    Object getConfig();
}
