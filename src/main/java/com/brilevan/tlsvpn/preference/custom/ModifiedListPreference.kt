/*
 * The base for a theme list preference whose title and entries come from subclasses. On attach it
 * seeds the first entry as the value when none is stored, then uses one array as both labels and
 * stored values.
 */
package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference
import settings.StringSettings

abstract class ModifiedListPreference(context: Context, attrs: AttributeSet) : ListPreference(context, attrs) {

    abstract fun getTitleText(): String
    abstract fun getEntryList(): Array<String>

    final override fun onAttached() {
        super.onAttached()

        // Throws if the preference is not yet attached to a preference store.
        val pref = sharedPreferences!!

        // Fall back to the first entry when no theme is stored
        if (StringSettings.read(30, pref) == "") {
            setValue(getEntryList()[0])
        }

        title = getTitleText()
        dialogTitle = "Choose Theme"
        summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()

        // The stored value equals the visible label, which is why SplashScreenActivity can match
        // it by text.
        entryValues = getEntryList()
        entries = getEntryList()
    }
}
