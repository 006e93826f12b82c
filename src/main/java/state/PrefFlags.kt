package state

import android.content.SharedPreferences
import app.ui.callbacks.ServerStateObserver
import settings.BooleanSettings

object PrefFlags {
    /** Reports the running state into [ServerStateObserver.status] from any thread. */
    object running {
        @JvmStatic
        fun set(value: Boolean) = ServerStateObserver.status.postValue(value)
    }

    @JvmStatic
    fun getBoolean(index: Int, prefs: SharedPreferences): Boolean = BooleanSettings.read(index, prefs)
}
