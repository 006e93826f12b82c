/*
 * Checks the saved server row again whenever ServerListState.updated fires, which UiTask does
 * after putting the new adapter on the list.
 */
package observers

import androidx.lifecycle.Observer
import com.brilevan.tlsvpn.activity.MainActivity
import storage.SelectionStore

/** Checks the saved row again each time a loaded server list is shown. */
class ServerListObserver(private val activity: MainActivity) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        val saved = SelectionStore.load(26, activity.prefs)
        // 999 is what IntPrefs returns when no choice is saved, so then no row is checked.
        if (saved != 999) activity.serverList?.setItemChecked(saved, true)
    }
}
