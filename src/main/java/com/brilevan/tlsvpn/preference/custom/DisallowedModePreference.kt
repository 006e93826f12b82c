/*
 * A switch bound to boolean setting key 33. SelectAppsPreference names the same index as its
 * dependency.
 */
package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.util.AttributeSet

class DisallowedModePreference(context: Context, attrs: AttributeSet) : SwitchPreference(context, attrs) {
    override fun getSettingKey(): Int = 33
    override fun getSettingTitle(): String = "Disallowed Mode"
}
