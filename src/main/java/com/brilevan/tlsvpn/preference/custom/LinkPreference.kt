package com.brilevan.tlsvpn.preference.custom

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

/**
 * A custom preference that opens a URL in a web browser
 * when the preference is clicked.
 *
 * @param context The context in which this preference is
 * being used.
 * @param attrs The attributes of this preference.
 */
abstract class LinkPreference(context: Context, attrs: AttributeSet) :
    Preference(context, attrs) {

    abstract fun getSummaryText(): String
    abstract fun getTitleText(): String
    abstract fun getUrl(): String

    /**
     * This is final, so subclasses supply only the three getters. The values are read again each
     * time the preference is attached.
     */
    final override fun onAttached() {
        super.onAttached()
        title = getTitleText()
        summary = getSummaryText()
        // Clicking sends an ACTION_VIEW intent, so the URL opens in whatever app handles its
        // scheme. Uri.parse does no checks, so the string is used exactly as given.
        intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(getUrl())
        }
    }

    /**
     * Called when the preference view is bound to a view holder.
     *
     * @param holder The view holder to bind the preference view to.
     */
    final override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        /*
        * Set the maximum number of lines for the preference's summary text view
        * to Int.MAX_VALUE to ensure that the entire summary is displayed, even
        * if it contains multiple lines.
        */
        (holder.findViewById(android.R.id.summary) as TextView?)?.maxLines = Int.MAX_VALUE
    }
}
