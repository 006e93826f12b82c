/*
 * Reads integer settings by index; writes go only to the selected-server key.
 */
package store

import android.content.SharedPreferences
import keys.SettingKeys

object IntPrefs {
    // 999 marks that no server is chosen.
    @JvmStatic
    fun get(index: Int, prefs: SharedPreferences): Int = prefs.getInt(SettingKeys.nameOf(index), 999)

    @JvmStatic
    fun setServerIndex(value: Int, prefs: SharedPreferences) {
        // Index 26 is SELECTED_SERVER in SettingKeys.
        prefs.edit().putInt(SettingKeys.nameOf(26), value).apply()
    }
}
