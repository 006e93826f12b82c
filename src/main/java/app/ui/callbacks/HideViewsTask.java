/*
 * Hides the disallowed-apps screen's loading text and progress bar, and since it touches views it
 * belongs on the UI thread. It does the same view work as the start of AppListLoader.run(), but
 * leaves the list adapter and the stored list alone.
 */
package app.ui.callbacks;

import android.view.View;

import com.brilevan.tlsvpn.activity.DisallowedAppsActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HideViewsTask implements Runnable {
    public final DisallowedAppsActivity activity;

    public HideViewsTask(DisallowedAppsActivity disallowedAppsActivity) {
        this.activity = disallowedAppsActivity;
    }

    @Override
    public final void run() {
        DisallowedAppsActivity disallowedAppsActivity = this.activity;
        Intrinsics.checkNotNullParameter(disallowedAppsActivity, "this$0");
        // Either view may be null, and a null one is simply skipped.
        View view = disallowedAppsActivity.loadingText;
        if (view != null) {
            // INVISIBLE, not GONE, so both views keep their space in the layout.
            view.setVisibility(View.INVISIBLE);
        }
        View view2 = disallowedAppsActivity.progressBar;
        if (view2 != null) {
            view2.setVisibility(View.INVISIBLE);
        }
    }
}
