/*
 * Supplies the summary line of a text preference: its current text, or the "[None]" marker while
 * it is empty.
 */
package provider

import androidx.preference.EditTextPreference
import androidx.preference.Preference

/**
 * Shows a text setting's value as its summary, or "[None]" while it is empty.
 */
class StringSummaryProvider(private val preference: EditTextPreference) :
    Preference.SummaryProvider<EditTextPreference> {
    override fun provideSummary(pref: EditTextPreference?): CharSequence {
        // When the preference passed in is null, the one given to the constructor is used.
        val text = (pref ?: preference).text
        return if (text.isNullOrEmpty()) "[None]" else text
    }
}
