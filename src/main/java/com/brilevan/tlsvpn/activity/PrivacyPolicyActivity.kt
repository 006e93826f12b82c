/*
 * Displays a fixed layout with the action bar's up arrow enabled. Selecting up finishes the
 * activity, and other menu items go to the default handling.
 */
package com.brilevan.tlsvpn.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.brilevan.tlsvpn.R

/**
 * Shows the privacy policy text (R.string.privacy_policy_text); up or back closes it.
 */
class PrivacyPolicyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        title = "Privacy Policy"
        // The safe call covers a theme without an action bar, where supportActionBar is null.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
