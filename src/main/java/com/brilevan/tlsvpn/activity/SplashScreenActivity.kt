/*
 * Applies the stored theme choice before the activity is created, then runs loadSplash on a
 * background coroutine. The job is cancelled when the activity is destroyed, and back presses are
 * ignored.
 */
package com.brilevan.tlsvpn.activity

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.ui.callbacks.loadSplash
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import settings.StringSettings

@SuppressLint("CustomSplashScreen")
class SplashScreenActivity : AppCompatActivity() {

    private var job: Job? = null

    companion object {
        const val INITIAL_STATE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val pref = getSharedPreferences(
            packageName + "_preferences",
            MODE_PRIVATE
        )
        // The string setting read with key 30 is matched against the three theme names offered by
        // NightModePreference. Any other value, including an empty one, leaves the night mode
        // unchanged. This must happen before super.onCreate so the activity is created with the
        // chosen theme.
        when (StringSettings.read(30, pref)) {
            "System Default" -> AppCompatDelegate.setDefaultNightMode(
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            )

            "Light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            "Dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
        super.onCreate(savedInstanceState)

        val dispatcher = Dispatchers.IO
        // The job is kept so onDestroy can cancel it. loadSplash runs on the IO dispatcher and
        // receives this activity.
        job = CoroutineScope(dispatcher).launch(dispatcher) {
            loadSplash(this@SplashScreenActivity)
        }
    }

    override fun onDestroy() {
        // Cancel the splash coroutine
        job?.cancel()
        super.onDestroy()
    }

    // Override onBackPressed to disable back navigation
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Do nothing to disable back navigation
    }
}
