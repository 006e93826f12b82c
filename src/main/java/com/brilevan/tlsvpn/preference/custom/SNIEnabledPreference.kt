/*
 * A switch bound to boolean setting key 29. SettingsSNIPreference uses the same index as its
 * dependency.
 */
package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.util.AttributeSet

class SNIEnabledPreference(context: Context, attrs: AttributeSet) : SwitchPreference(context, attrs) {
    override fun getSettingKey(): Int = 29
    override fun getSettingTitle(): String = "Enable SNI"
}
