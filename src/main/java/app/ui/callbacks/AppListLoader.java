/*
 * Finishes loading the disallowed-apps screen. It attaches the prepared list adapter and hides the
 * loading text and progress bar. It then removes from the stored disallowed list any package that
 * the package manager no longer finds. It reads and writes the activity's views and prefs and the
 * static DisallowedApps.packages list, so run() belongs on the UI thread after the activity has
 * set those fields.
 */
package app.ui.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import com.brilevan.tlsvpn.activity.DisallowedAppsActivity;

import java.util.ArrayList;

import adapter.AppListAdapter;
import adapter.DisallowedApps;
import prefs.StringPrefs;

import kotlin.jvm.internal.Intrinsics;

public final class AppListLoader implements Runnable {
    public final DisallowedAppsActivity activity;
    public final AppListAdapter listAdapter;

    public AppListLoader(DisallowedAppsActivity disallowedAppsActivity, AppListAdapter appListAdapter) {
        this.activity = disallowedAppsActivity;
        this.listAdapter = appListAdapter;
    }

    @Override
    public final void run() {
        DisallowedAppsActivity disallowedAppsActivity = this.activity;
        AppListAdapter appListAdapter = this.listAdapter;
        Intrinsics.checkNotNullParameter(disallowedAppsActivity, "this$0");
        Intrinsics.checkNotNullParameter(appListAdapter, "$listAdapter");
        // Each view is null-checked, so a missing view is skipped rather than failing.
        ListView listView = disallowedAppsActivity.listView;
        if (listView != null) {
            listView.setAdapter(appListAdapter);
        }
        View view = disallowedAppsActivity.loadingText;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        View view2 = disallowedAppsActivity.progressBar;
        if (view2 != null) {
            view2.setVisibility(View.INVISIBLE);
        }
        SharedPreferences sharedPreferences = disallowedAppsActivity.prefs;
        // An unset prefs field ends the run with UninitializedPropertyAccessException, after the
        // views have already been updated.
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        } else if (!Intrinsics.areEqual(StringPrefs.get(35, sharedPreferences), "")) {
            // Removals below go to this static list, while the loop walks the list returned by a
            // second loadDisallowedList call.
            DisallowedApps.packages = disallowedAppsActivity.loadDisallowedList();
            PackageManager packageManager = disallowedAppsActivity.getPackageManager();
            Iterable<String> iterable = (Iterable) disallowedAppsActivity.loadDisallowedList();
            Intrinsics.checkNotNull(iterable);
            // Drop packages that are no longer installed from the stored list
            for (String str : iterable) {
                // Without a package manager nothing is checked, and the list stays as loaded.
                if (packageManager != null) {
                    try {
                        // getPackageInfo serves only as an existence test; NameNotFoundException
                        // marks the package as uninstalled and sends it to removal.
                        packageManager.getPackageInfo(str, 0);
                    } catch (PackageManager.NameNotFoundException unused) {
                        ArrayList<String> list = DisallowedApps.packages;
                        Intrinsics.checkNotNull(list);
                        list.remove(str);
                        ArrayList<String> list2 = DisallowedApps.packages;
                        Intrinsics.checkNotNull(list2);
                        // An empty ArrayList prints as "[]", so this detects that the last entry
                        // has just been removed.
                        if (Intrinsics.areEqual(list2.toString(), "[]")) {
                            SharedPreferences sharedPreferences2 = disallowedAppsActivity.prefs;
                            if (sharedPreferences2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                                throw null;
                            }
                            // Writing the empty string to key 35 restores the no-list state that
                            // the check above skips on.
                            StringPrefs.set("", 35, sharedPreferences2);
                        } else {
                            ArrayList<String> list3 = DisallowedApps.packages;
                            Context context = disallowedAppsActivity;
                            // Otherwise the remaining list is saved as JSON under DISALLOWED_LIST
                            // in the default preferences, so [a, b] with b uninstalled is
                            // rewritten as ["a"]. The write repeats after each removal, and
                            // apply() saves asynchronously.
                            SharedPreferences sharedPreferences3 = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
                            Intrinsics.checkNotNullExpressionValue(sharedPreferences3, "getDefaultSharedPreferences(this)");
                            SharedPreferences.Editor edit = sharedPreferences3.edit();
                            Intrinsics.checkNotNullExpressionValue(edit, "prefs.edit()");
                            String json = new com.google.gson.Gson().toJson(list3);
                            Intrinsics.checkNotNullExpressionValue(json, "gson.toJson(list)");
                            edit.putString("DISALLOWED_LIST", json);
                            edit.apply();
                        }
                    }
                }
            }
        }
    }
}
