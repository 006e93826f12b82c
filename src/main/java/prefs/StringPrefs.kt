/*
 * Gives Java callers static access to string settings by index; both calls go to StringSettings,
 * where an unset value reads as "".
 */
package prefs

import android.content.SharedPreferences
import settings.StringSettings

object StringPrefs {
    @JvmStatic
    fun get(index: Int, prefs: SharedPreferences): String = StringSettings.read(index, prefs)

    @JvmStatic
    fun set(value: String, index: Int, prefs: SharedPreferences) = StringSettings.write(value, index, prefs)
}
