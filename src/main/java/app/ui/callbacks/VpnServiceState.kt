/*
 * A process-wide LiveData starting at false, exposed to Java as a static field.
 */
package app.ui.callbacks

import androidx.lifecycle.MutableLiveData

/**
 * The running state of the VPN service: false at start, true once connected, false after any
 * disconnect or failure.
 */
object VpnServiceState {
    @JvmField
    val running = MutableLiveData(false)
}
