/*
 * A link preference with a fixed title, summary and URL. The summary is the URL without its
 * scheme, and clicking opens that URL through a view intent.
 */
package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.util.AttributeSet

class LinkTelegramGroupPreference(context: Context, attrs: AttributeSet) :
    LinkPreference(context, attrs) {

    private val title = "Telegram Group"
    private val summary =  "t.me/examplegroup"
    private val url = "https://t.me/examplegroup"
    override fun getTitleText(): String = title

    override fun getSummaryText(): String = summary

    override fun getUrl(): String = url
}
