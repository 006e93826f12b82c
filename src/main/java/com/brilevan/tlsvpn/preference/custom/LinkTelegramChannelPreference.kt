/*
 * A link preference with a fixed title, summary and URL. The summary is the URL without its
 * scheme, and clicking opens that URL through a view intent.
 */
package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.util.AttributeSet

class LinkTelegramChannelPreference(context: Context, attrs: AttributeSet) :
    LinkPreference(context, attrs) {

    private val title = "Telegram Channel"
    private val summary =  "t.me/examplechannel"
    private val url = "https://t.me/examplechannel"
    override fun getTitleText(): String = title

    override fun getSummaryText(): String = summary

    override fun getUrl(): String = url
}
