/*
 * Holds the latest connection status text as LiveData for the UI.
 */
package state

import androidx.lifecycle.MutableLiveData

object ConnectionStatus {
    /** The connection's last status text, as the notification shows it. */
    object status {
        @JvmField
        val text = MutableLiveData<String>()

        /**
         * postValue works from any thread, but quick updates may be merged so observers see only
         * the last one.
         */
        @JvmStatic
        fun set(value: String) = text.postValue(value)
    }
}
