/*
 * A text preference that loads string setting key 27 into its field and is titled for an SNI host
 * name. It depends on setting 29, the Enable SNI switch's key.
 */
package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.util.AttributeSet

class SettingsSNIPreference(context: Context, attrs: AttributeSet) :
    StringPreference(context, attrs) {

    private val keyId: Int = 27
    private val title = "SNI SSL/TLS (ex: www.domain.com)"
    private val dependencyIndex = 29

    override fun getDependencyIndex(): Int {
        return dependencyIndex
    }

    override fun getKeyId(): Int {
        return keyId
    }

    override fun getTitleText(): String {
        return title
    }
}
