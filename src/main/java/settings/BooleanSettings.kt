/*
 * Reads and writes boolean settings by index and publishes the key of each write through changes,
 * which SwitchPreferenceObserver listens to.
 */
package settings

import android.content.SharedPreferences
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import keys.SettingKeys

object BooleanSettings {
    /** The key of each boolean setting written, so shown switches can follow it. */
    @JvmField
    val changes = MutableLiveData<String>()

    /**
     * An unset key reads as false.
     */
    @JvmStatic
    fun read(index: Int, prefs: SharedPreferences): Boolean =
        prefs.getBoolean(SettingKeys.nameOf(index), false)

    @JvmStatic
    fun write(value: Boolean, index: Int, prefs: SharedPreferences) {
        // apply updates the in-memory values at once and writes them to disk later, so an observer
        // that reads on delivery already sees the new value. postValue keeps only the latest value
        // until the main thread runs, so quick writes from a background thread may deliver only
        // the last key.
        prefs.edit().putBoolean(SettingKeys.nameOf(index), value).apply()
        // Delivered at once on the main thread, posted to it from any other.
        if (Looper.myLooper() == Looper.getMainLooper()) changes.value = SettingKeys.nameOf(index)
        else changes.postValue(SettingKeys.nameOf(index))
    }
}
