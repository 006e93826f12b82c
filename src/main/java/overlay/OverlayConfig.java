/*
 * Holds what a launcher overlay should open; OverlayLauncher uses url only when it is given no
 * target intent.
 */
package overlay;

import android.content.Intent;

/** What a launcher overlay opens: the target intent, or else a view of url. */
public final class OverlayConfig {
    public boolean preferActivity;
    public Intent target;
    public String url;
}
