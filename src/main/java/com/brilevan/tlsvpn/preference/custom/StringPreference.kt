package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import androidx.preference.EditTextPreference
import keys.SettingKeys
import provider.StringSummaryProvider
import settings.StringSettings

/**
 * A custom implementation of the [EditTextPreference] whose text, title and
 * dependency come from a stored string setting.
 *
 * @param context The context in which the preference is created.
 * @param attrs The XML attributes associated with the preference.
 */
abstract class StringPreference(context: Context, attrs: AttributeSet) : EditTextPreference(context, attrs) {
    private val defaultValue = "[None]"
    private val editType = InputType.TYPE_CLASS_TEXT
    private val summaryProvider: StringSummaryProvider = StringSummaryProvider(this)

    open fun getDependencyIndex(): Int = 0
    abstract fun getKeyId(): Int
    abstract fun getTitleText(): String

    final override fun onAttached() {
        super.onAttached()

        // The text is reloaded from storage on every attach. This throws if no shared preferences
        // are bound yet.
        text = StringSettings.read(getKeyId(), sharedPreferences!!)
        title = getTitleText()
        // Every subclass gets this same dialog title.
        dialogTitle = "Server Name Indication"

        setSummaryProvider(this.summaryProvider)
        // A non-zero index makes this preference depend on that setting's key
        val dependencyIndex = getDependencyIndex()
        if (dependencyIndex != 0)
            dependency = SettingKeys.nameOf(dependencyIndex)

        // This runs each time the dialog's edit field is bound, so the keyboard stays set to plain
        // text.
        setOnBindEditTextListener { editText ->
            editText.inputType = editType
        }
    }

}
