/*
 * Resets MainActivity's server state and reloads the servers when the refresh button is tapped
 * while online. The reset clears the selection, the list adapter, the countries and the server
 * JSON before fetchServers runs, so the old list is not shown during the reload.
 */
package callbacks;

import android.view.View;
import android.widget.ListView;

import androidx.security.crypto.EncryptedSharedPreferences;

import com.brilevan.tlsvpn.activity.MainActivity;

import prefs.StringPrefs;
import store.IntPrefs;

import kotlin.jvm.internal.Intrinsics;

/**
 * Refresh button. When online it clears the current server state and fetches servers again. When
 * offline it only shows a toast.
 */
public final class RefreshClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RefreshClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        if (mainActivity.isNetworkAvailable(mainActivity)) {
            View view2 = mainActivity.refreshButton;
            if (view2 != null) {
                // Stays disabled until ServerListFailedDialog re-enables it after a failed load.
                view2.setEnabled(false);
            }
            // Everything from the old list is dropped first: the selection flag, the shown
            // adapter, and the parsed countries and JSON.
            mainActivity.serverSelected = false;
            ListView listView = mainActivity.serverList;
            if (listView != null) {
                listView.setAdapter(null);
            }
            mainActivity.countries = null;
            mainActivity.serverJson = null;
            EncryptedSharedPreferences encryptedPrefs = mainActivity.prefsEncrypted;
            // An unset prefsEncrypted throws here. By then the button and list are already
            // cleared, but no pref has been written.
            if (encryptedPrefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefsEncrypted");
                throw null;
            }
            // An empty pref 28 makes ServerListLoader download the config again. 999 clears the
            // chosen server index.
            StringPrefs.set("", 28, encryptedPrefs);
            IntPrefs.setServerIndex(999, mainActivity.getPrefs());
            // Runs after both prefs are reset, so the fetch sees the emptied pref 28.
            mainActivity.fetchServers();
            return;
        }
        mainActivity.showToast("Please check your connection !!");
    }
}
