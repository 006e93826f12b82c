/*
 * One-method callback interface; implementers receive no data with the call.
 */
package client;

/** Told when an ad overlay is about to be shown by the launcher. */
public interface OverlayListener {
    void notifyOverlay();
}
