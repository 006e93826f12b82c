/*
 * Runs one load. It gives the activity three new empty lists and has loadInstalledApps fill them.
 * It then builds an AppListAdapter over those same lists and posts AppListLoader with it to the UI
 * thread.
 */
package app.ui.callbacks;

import com.brilevan.tlsvpn.activity.DisallowedAppsActivity;

import java.util.ArrayList;

import adapter.AppListAdapter;

/**
 * Loads the installed apps off the UI thread, then hands the list adapter to {@link AppListLoader}
 * on the UI thread. If loading fails, {@link HideViewsTask} hides the loading views instead.
 */
public final class InstalledAppsLoader implements Runnable {
    public final DisallowedAppsActivity activity;

    public InstalledAppsLoader(DisallowedAppsActivity disallowedAppsActivity) {
        this.activity = disallowedAppsActivity;
    }

    @Override
    public final void run() {
        DisallowedAppsActivity disallowedAppsActivity = this.activity;
        try {
            // Fresh lists on each run; the adapter below shares these exact objects with the
            // activity.
            disallowedAppsActivity.packageNames = new ArrayList<>();
            disallowedAppsActivity.appNames = new ArrayList<>();
            disallowedAppsActivity.appIcons = new ArrayList<>();
            disallowedAppsActivity.loadInstalledApps();
            AppListAdapter listAdapter = new AppListAdapter(disallowedAppsActivity,
                    disallowedAppsActivity.packageNames, disallowedAppsActivity.appNames, disallowedAppsActivity.appIcons);
            disallowedAppsActivity.runOnUiThread(new AppListLoader(disallowedAppsActivity, listAdapter));
        } catch (RuntimeException e) {
            disallowedAppsActivity.runOnUiThread(new HideViewsTask(disallowedAppsActivity));
        }
    }
}
