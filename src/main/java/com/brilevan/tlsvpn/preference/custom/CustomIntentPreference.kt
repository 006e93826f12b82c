package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import androidx.preference.Preference
import com.brilevan.tlsvpn.activity.DisallowedAppsActivity
import com.brilevan.tlsvpn.activity.PrivacyPolicyActivity
import keys.SettingKeys

/**
 * A custom Preference with a fixed title that opens an activity chosen by that title
 * and that can depend on another setting.
 *
 * @param context The context in which the preference is created.
 * @param attrs   The attributes of the preference.
 */
abstract class CustomIntentPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {
    abstract fun getTitleText(): String
    /**
     * A subclass returns a setting index here, which SettingKeys.nameOf turns into a key.
     */
    open fun getDependencyIndex(): Int = 0
    /**
     * This is final so no subclass can skip setting the title, the intent and the dependency.
     */
    final override fun onAttached() {
        super.onAttached()
        title = getTitleText()

        // The target activity is picked by exact title text, so changing a subclass title to
        // anything else leaves the preference with no intent.
        if (getTitleText() == "Select Apps") {
            intent = Intent(context, DisallowedAppsActivity::class.java)
        }

        if (getTitleText() == "Privacy Policy") {
            intent = Intent(context, PrivacyPolicyActivity::class.java)
        }

        // A non-zero index makes this preference depend on that setting's key
        val dependencyIndex = getDependencyIndex()
        if (dependencyIndex != 0)
            dependency = SettingKeys.nameOf(dependencyIndex)

    }
}
