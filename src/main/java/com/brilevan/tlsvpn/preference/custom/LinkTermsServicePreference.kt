/*
 * A link preference titled Server Rules whose long summary lists prohibited uses. LinkPreference
 * lifts the summary's line limit so the whole list shows, and clicking opens the Telegram group
 * address.
 */
package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.util.AttributeSet

class LinkTermsServicePreference(context: Context, attrs: AttributeSet) :
    LinkPreference(context, attrs) {

    private val title = "Server Rules"
    private val summary =  "Not allowed for illegal activities such as:" +
            " Spam, Hacking, DDOS, Cracking, Torrents, Child Porn, etc."
    private val url = "https://t.me/examplegroup"
    override fun getTitleText(): String = title

    override fun getSummaryText(): String = summary

    override fun getUrl(): String = url
}
