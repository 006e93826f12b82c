/*
 * A switch for boolean setting key 32, titled CPU Wakelock. SwitchPreference handles reading the
 * stored state and observing changes.
 */
package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.util.AttributeSet

class WakeLockPreference(context: Context, attrs: AttributeSet) : SwitchPreference(context, attrs) {
    override fun getSettingKey(): Int = 32
    override fun getSettingTitle(): String = "CPU Wakelock"
}
