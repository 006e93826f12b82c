package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import androidx.preference.SwitchPreferenceCompat
import observers.SwitchPreferenceObserver
import settings.BooleanSettings

/**
 * A custom switch preference whose checked state and title come from a stored setting
 * and that observes setting changes through the nearest lifecycle owner.
 *
 * @param context The context in which the preference is created.
 * @param attrs   The attributes of the preference.
 */
abstract class SwitchPreference(context: Context, attrs: AttributeSet) : SwitchPreferenceCompat(context, attrs) {

    abstract fun getSettingKey(): Int
    abstract fun getSettingTitle(): String

    // Called after preference is attached to the preference screen
    final override fun onAttached() {
        super.onAttached()

        // Walk up the context wrappers (at most 20) to find a lifecycle owner
        var curContext = context
        var depth = 20
        while (depth-- > 0 && curContext !is LifecycleOwner) {
            // The cast throws if the chain reaches a context that is not a ContextWrapper.
            curContext = (curContext as ContextWrapper).baseContext
        }
        // If no lifecycle owner turns up within 20 unwraps, this is null and the observe call
        // below throws.
        val owner = curContext as? LifecycleOwner

        // Observe changes in the settings with the found lifecycle owner
        BooleanSettings.changes.observe(owner!!, SwitchPreferenceObserver(this))

        // Set initial checked state of the preference based on the setting key
        isChecked = BooleanSettings.read(getSettingKey(), sharedPreferences!!)

        // Set title
        title = getSettingTitle()

        // Long titles wrap onto more lines instead of being cut to one.
        isSingleLineTitle = false
    }


}
