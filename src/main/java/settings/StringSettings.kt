/*
 * Reads and writes string settings by index, under the keys from SettingKeys.
 */
package settings

import android.content.SharedPreferences
import keys.SettingKeys

object StringSettings {
    // An unset string reads as "".
    @JvmStatic
    fun read(index: Int, prefs: SharedPreferences): String =
        prefs.getString(SettingKeys.nameOf(index), "") ?: ""

    @JvmStatic
    fun write(value: String, index: Int, prefs: SharedPreferences) {
        // apply stores the value in memory at once and writes it to disk in the background.
        prefs.edit().putString(SettingKeys.nameOf(index), value).apply()
    }
}
