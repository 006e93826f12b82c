/*
 * Carries the signal that a loaded server list is on screen, plus a read of string settings.
 */
package state

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import settings.StringSettings

object ServerListState {
    /** Set once a loaded server list is on the screen. */
    @JvmField
    val updated = MutableLiveData<Boolean>()

    @JvmStatic
    fun read(index: Int, prefs: SharedPreferences): String = StringSettings.read(index, prefs)
}
