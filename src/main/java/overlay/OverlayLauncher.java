/*
 * Starts the activity an overlay points at, then notifies its observer. A passed target intent
 * takes priority; otherwise a VIEW intent is built from config.url.
 */
package overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import common.AdLog;
import common.LaunchObserver;

import util.ActivityStarter;

/** Opens what a launcher overlay points at, then tells the observer. */
public final class OverlayLauncher {
    public static void launch(Context context, OverlayConfig config, LaunchObserver observer, Intent target) {
        // Without a config there is nothing to launch, so it only warns and the observer is not
        // called.
        if (config == null) {
            AdLog.warn("No intent data for launcher overlay.", null);
            return;
        }
        Intent intent = target;
        if (intent == null) {
            if (config.url == null || config.url.isEmpty()) {
                AdLog.warn("Launcher overlay has no URL.", null);
                return;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.url));
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity, such as an application or service context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityStarter.startActivity(context, intent);
        // The observer hears only of a launch where startActivity returned without throwing.
        if (observer != null) {
            observer.onLaunch();
        }
    }
}
