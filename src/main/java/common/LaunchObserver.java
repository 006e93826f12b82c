/*
 * One-method callback interface; onLaunch carries no data about the overlay.
 */
package common;

/** Observes the launch of an ad overlay. */
public interface LaunchObserver {
    void onLaunch();
}
