/*
 * Hosts SettingsFragment as the whole content view. While the activity lives, it also keeps a
 * ThemeChangeListener registered on the default shared preferences. The listener is registered in
 * onCreate and removed in onDestroy. The Up button finishes the activity.
 */
package com.brilevan.tlsvpn.activity

import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.ui.callbacks.ThemeChangeListener
import app.settings.SettingsFragment

class SettingsActivity : AppCompatActivity() {
    lateinit var prefs:SharedPreferences
    /**
     * Kept in a field so the same instance can be unregistered in onDestroy. A listener held only
     * by the preferences could also be garbage collected.
     */
    private lateinit var listener: ThemeChangeListener

    companion object {
        const val DEFAULT_FLAG = 0
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        listener = ThemeChangeListener(this)
        prefs.registerOnSharedPreferenceChangeListener(listener)

        title = "Settings"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, SettingsFragment()).commit()
        }
    }

    override fun onDestroy() {
        // Removes the listener before the activity is torn down, so preference changes no longer
        // reach this instance.
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
