/*
 * Drives SplashScreenActivity under Robolectric with a dark theme already stored. It then builds
 * MainActivity from the very intent the splash started, so both screens are checked as one launch.
 */
package com.brilevan.tlsvpn.activity

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppHost

/**
 * The app's start as a user sees it, and the README's start command: the launcher applies the
 * stored theme, opens the main screen, which then shows the server rows and the switch.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherAppliesTheThemeAndOpensTheMainScreen() {
        AppHost.start()
        // commit() stores the value before the splash is built, so the splash reads "Dark" during
        // its setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putString("THEME", "Dark").commit()

        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // "Dark" must become the global MODE_NIGHT_YES right after the splash's setup, before it
        // hands off.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The start of the main screen may come after setup returns, so the test waits for it.
        // peek leaves the intent queued for the next line to take.
        AppHost.waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // Passing the splash's intent repeats the real hand-off instead of building a fresh
        // launch.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        AppHost.waitFor { main.vpnSwitch != null && main.serverList?.adapter != null }
        val rows = (0 until main.serverList!!.adapter.count).map { main.serverList!!.adapter.getItem(it) }
        println("Main screen: servers $rows, VPN switch ${if (main.vpnSwitch!!.isChecked) "on" else "off"}")
        // The switch state is only printed. The two rows are whatever list AppHost.start serves.
        assertEquals(2, rows.size)
    }
}
