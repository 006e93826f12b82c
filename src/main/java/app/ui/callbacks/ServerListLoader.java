/*
 * Background job that fills the main activity's server list. It makes sure the country list exists
 * and downloads and caches the server configuration when none is stored in the encrypted prefs. It
 * then has the activity parse that configuration, reselects a saved server and hands an adapter to
 * the UI thread. Any failure outside the download posts ServerListFailedDialog instead.
 */
package app.ui.callbacks;

import android.widget.ArrayAdapter;

import androidx.security.crypto.EncryptedSharedPreferences;

import com.brilevan.tlsvpn.activity.MainActivity;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import prefs.StringPrefs;
import store.IntPrefs;
import tasks.UiTask;

import kotlin.jvm.internal.Intrinsics;

public final class ServerListLoader implements Runnable {
    public final MainActivity activity;

    public ServerListLoader(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        try {
            if (mainActivity.countries == null) {
                mainActivity.countries = new ArrayList();
            }
            EncryptedSharedPreferences encryptedPrefs = mainActivity.prefsEncrypted;
            if (encryptedPrefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefsEncrypted");
                throw null;
            } else if (Intrinsics.areEqual(StringPrefs.get(28, encryptedPrefs), "")) {
                // Download and cache the server configuration when none is stored yet
                try {
                    Charset charset = kotlin.text.Charsets.UTF_8;
                    byte[] bytes = kotlin.io.TextStreamsKt.readBytes(new URL("https://servers.example/raw/config.json"));
                    String str = new String(bytes, charset);
                    EncryptedSharedPreferences encryptedPrefs2 = mainActivity.prefsEncrypted;
                    if (encryptedPrefs2 != null) {
                        StringPrefs.set(str, 28, encryptedPrefs2);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefsEncrypted");
                        throw null;
                    }
                } catch (Exception unused) {
                }
            }
            mainActivity.parseServerCountries();
            // The value 999 under key 26 means no server has been chosen; otherwise the stored
            // value plus one is passed to selectServer, so a stored 2 selects 3.
            if (IntPrefs.get(26, mainActivity.getPrefs()) != 999) {
                mainActivity.selectServer(IntPrefs.get(26, mainActivity.getPrefs()) + 1);
            }
            ArrayList<String> arrayList = mainActivity.countries;
            Intrinsics.checkNotNull(arrayList);
            ArrayAdapter arrayAdapter = new ArrayAdapter(mainActivity, android.R.layout.simple_list_item_single_choice, arrayList);
            // The adapter is only handed to UiTask through runOnUiThread, because views may be
            // changed only on the UI thread.
            mainActivity.runOnUiThread(new UiTask(mainActivity, arrayAdapter, 1));
        } catch (Exception unused2) {
            mainActivity.runOnUiThread(new ServerListFailedDialog(mainActivity));
        }
    }
}
