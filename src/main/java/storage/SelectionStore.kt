/*
 * Loads and saves the chosen server position through IntPrefs.
 */
package storage

import android.content.SharedPreferences
import store.IntPrefs

object SelectionStore {
    @JvmStatic
    fun load(index: Int, prefs: SharedPreferences): Int = IntPrefs.get(index, prefs)

    /**
     * Always writes the SELECTED_SERVER key, whatever index load was called with.
     */
    @JvmStatic
    fun save(position: Int, prefs: SharedPreferences) = IntPrefs.setServerIndex(position, prefs)
}
