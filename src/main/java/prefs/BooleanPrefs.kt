/*
 * Gives Java callers boolean settings through BooleanSettings, along with the service's running
 * state.
 */
package prefs

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import app.ui.callbacks.VpnServiceState
import settings.BooleanSettings

object BooleanPrefs {
    /** The running state of the VPN service, the same value as [VpnServiceState.running]. */
    @JvmField
    val serviceRunning: LiveData<Boolean> = VpnServiceState.running

    /**
     * An unset setting reads as false.
     */
    @JvmStatic
    fun get(index: Int, prefs: SharedPreferences): Boolean = BooleanSettings.read(index, prefs)

    /**
     * Writes the CUSTOM_THEME key (index 31), and BooleanSettings then tells any shown switch
     * about the change.
     */
    @JvmStatic
    fun setCustomTheme(value: Boolean, prefs: SharedPreferences) = BooleanSettings.write(value, 31, prefs)
}
