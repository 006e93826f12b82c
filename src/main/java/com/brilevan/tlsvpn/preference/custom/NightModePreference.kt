/*
 * A theme list preference offering three names. The first, System Default, becomes the value when
 * nothing is stored yet.
 */
package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.util.AttributeSet

class NightModePreference(context: Context, attrs: AttributeSet) : ModifiedListPreference(context, attrs) {

    private val title = "Theme"
    private val entries = arrayOf("System Default", "Light", "Dark")

    override fun getTitleText(): String {
        return title
    }

    override fun getEntryList(): Array<String> {
        return entries
    }

}
