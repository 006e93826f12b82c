/*
 * A preference titled Select Apps, which makes CustomIntentPreference open DisallowedAppsActivity.
 * Index 33 ties its enabled state to the Disallowed Mode switch's key.
 */
package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.util.AttributeSet

class SelectAppsPreference(context: Context, attrs: AttributeSet) :
    CustomIntentPreference(context, attrs) {

    private val title = "Select Apps"
    override fun getTitleText(): String = title

    private val dependencyIndex: Int = 33
    override fun getDependencyIndex(): Int {
        return dependencyIndex
    }
}
