/*
 * Gives Java callers the service's running flag and boolean settings reads.
 */
package state

import android.content.SharedPreferences
import app.ui.callbacks.VpnServiceState
import settings.BooleanSettings

object PrefFlags {
    /** Reports the running state into [VpnServiceState.running] from any thread. */
    object running {
        /**
         * Posts the value, so this may be called off the main thread; observers receive it on the
         * main thread.
         */
        @JvmStatic
        fun set(value: Boolean) = VpnServiceState.running.postValue(value)
    }

    @JvmStatic
    fun getBoolean(index: Int, prefs: SharedPreferences): Boolean = BooleanSettings.read(index, prefs)
}
