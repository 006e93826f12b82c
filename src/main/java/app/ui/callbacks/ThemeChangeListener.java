/*
 * Reacts to changes of the THEME preference on the settings screen by switching the app-wide night
 * mode and recreating the activity. Dark and Light apply their mode only when the current
 * configuration differs, and then record a custom theme. System Default goes back to following the
 * system only when the boolean under key 31 is true, and then records that no custom theme is in
 * effect.
 */
package app.ui.callbacks;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;

import com.brilevan.tlsvpn.R;
import com.brilevan.tlsvpn.activity.SettingsActivity;

import prefs.BooleanPrefs;
import prefs.StringPrefs;

import kotlin.jvm.internal.Intrinsics;

public final class ThemeChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SettingsActivity activity;

    public ThemeChangeListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        SettingsActivity settingsActivity = this.activity;
        Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
        // The listener is called for every changed key in the preferences it watches, so any key
        // other than THEME is ignored.
        if (Intrinsics.areEqual(key, "THEME")) {
            // The new value is read through key 30 rather than from the sharedPreferences
            // argument.
            String theme = StringPrefs.get(30, settingsActivity.getPrefs());
            // Set when the current configuration already uses the requested mode
            boolean alreadyApplied = false;
            // This is a string switch: each case matches the hash of one theme name and the equals
            // check confirms it, so an unknown value or a hash collision ends in a plain return.
            switch (theme.hashCode()) {
                case 2122646:
                    if (theme.equals("Dark")) {
                        Resources resources = settingsActivity.getResources();
                        if (resources != null) {
                            Configuration configuration = resources.getConfiguration();
                            // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits, so a
                            // configuration already in night mode skips the switch and avoids a
                            // needless recreate.
                            if (configuration != null && (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                                alreadyApplied = true;
                            }
                        }
                        if (!alreadyApplied) {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                            // The window animation is set before recreate() so that the rebuild
                            // uses this transition.
                            settingsActivity.getWindow().setWindowAnimations(R.style.ThemeWindowAnimationTransition);
                            settingsActivity.recreate();
                            // The flag recorded here is set back to false by the System Default
                            // case.
                            BooleanPrefs.setCustomTheme(true, settingsActivity.getPrefs());
                        }
                    }
                    return;
                case 73417974:
                    if (theme.equals("Light")) {
                        Resources resources = settingsActivity.getResources();
                        if (resources != null) {
                            Configuration configuration = resources.getConfiguration();
                            // This is the same test as in the Dark case, but against
                            // UI_MODE_NIGHT_NO.
                            if (configuration != null && (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
                                alreadyApplied = true;
                            }
                        }
                        if (!alreadyApplied) {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                            settingsActivity.getWindow().setWindowAnimations(R.style.ThemeWindowAnimationTransition);
                            settingsActivity.recreate();
                            BooleanPrefs.setCustomTheme(true, settingsActivity.getPrefs());
                        }
                    }
                    return;
                case 550742352:
                    // Unlike the other cases there is no configuration check: the boolean at key
                    // 31 alone decides, and when it is false nothing changes.
                    if (theme.equals("System Default") && BooleanPrefs.get(31, settingsActivity.getPrefs())) {
                        BooleanPrefs.setCustomTheme(false, settingsActivity.getPrefs());
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                        settingsActivity.getWindow().setWindowAnimations(R.style.ThemeWindowAnimationTransition);
                        settingsActivity.recreate();
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
