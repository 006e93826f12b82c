/*
 * A link preference titled with the app name string resource. It shows a fixed version summary and
 * opens the Telegram group address when clicked.
 */
package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.util.AttributeSet
import com.brilevan.tlsvpn.R

class LinkAppVersionPreference(context: Context, attrs: AttributeSet) :
    LinkPreference(context, attrs) {

    private val title = context.getString(R.string.app_name)
    private val summary =  "Version: 0.1.0"
    private val url = "https://t.me/examplegroup"
    override fun getTitleText(): String = title

    override fun getSummaryText(): String = summary

    override fun getUrl(): String = url
}
