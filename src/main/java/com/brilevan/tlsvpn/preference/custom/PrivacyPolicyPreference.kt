/*
 * A preference titled Privacy Policy. That exact title makes CustomIntentPreference attach an
 * intent that opens PrivacyPolicyActivity.
 */
package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.util.AttributeSet

class PrivacyPolicyPreference(context: Context, attrs: AttributeSet) :
    CustomIntentPreference(context, attrs) {

    private val title = "Privacy Policy"
    override fun getTitleText(): String = title
}
