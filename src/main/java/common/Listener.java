/*
 * Minimal callback interface whose single method takes no arguments.
 */
package common;

/** Told of an event. */
public interface Listener {
    void onEvent();
}
