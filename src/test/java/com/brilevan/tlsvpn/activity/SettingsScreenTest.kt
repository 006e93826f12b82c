/*
 * Builds SettingsActivity under Robolectric and drives its preference fragment as a user would. It
 * checks the listed entries and the switches that enable Select Apps and the SNI text. It also
 * checks values stored through the activity's prefs and the three-way theme list. The main looper
 * is idled after taps, so any queued dialog, summary update or recreation has run before it is
 * checked. Activities built in turn share the same stored preferences, which is how read-back is
 * tested.
 */
package com.brilevan.tlsvpn.activity

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import settings.BooleanSettings

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    private fun open(): SettingsActivity {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Idling runs anything still queued, such as the fragment's commit, before the tests look
        // up fragments[0].
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Assumes the settings fragment is the first fragment. The !! fails the test at once when a
     * key is missing.
     */
    private fun <T : Preference> SettingsActivity.pref(key: String): T =
        (supportFragmentManager.fragments[0] as PreferenceFragmentCompat).findPreference<T>(key)!!

    /** Taps the entry as a user does and returns the dialog that it opens. */
    private fun SettingsActivity.openDialog(key: String): AlertDialog {
        pref<Preference>(key).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun showsItsEntriesAndOpensSelectAppsAndPrivacyPolicy() {
        val activity = open()
        val screen = (activity.supportFragmentManager.fragments[0] as PreferenceFragmentCompat).preferenceScreen
        // The titles are listed top to bottom as the screen shows them.
        assertEquals(listOf("Theme", "Enable SNI", "SNI SSL/TLS (ex: www.domain.com)", "CPU Wakelock",
            "Disallowed Mode", "Select Apps", "Privacy Policy", "Telegram Channel", "Telegram Group",
            "Server Rules", "TLS VPN"), (0 until screen.preferenceCount).map { screen.getPreference(it).title })
        // With nothing stored, the theme reads its default, "System Default".
        assertEquals("System Default", activity.pref<ListPreference>("THEME").value)

        // Select Apps waits for Disallowed Mode.
        val selectApps = activity.pref<Preference>("SELECT_APPS")
        // The enabled state follows the switch straight away, with no idle in between.
        assertFalse(selectApps.isEnabled)
        activity.pref<SwitchPreferenceCompat>("DISALLOWED_MODE").performClick()
        assertTrue(selectApps.isEnabled)
        selectApps.performClick()
        assertEquals(DisallowedAppsActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)

        // Privacy Policy opens its own screen. That screen must show the policy string, and its
        // home button must finish it.
        activity.pref<Preference>("PRIVACY_POLICY").performClick()
        val policy = shadowOf(activity).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, policy.component!!.className)
        val screenShown = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, policy).setup().get()
        assertEquals(screenShown.getString(com.brilevan.tlsvpn.R.string.privacy_policy_text),
            screenShown.findViewById<android.widget.TextView>(com.brilevan.tlsvpn.R.id.privacyPolicyText)!!.text.toString())
        shadowOf(screenShown).clickMenuItem(android.R.id.home)
        assertTrue(screenShown.isFinishing)
    }

    @Test
    fun switchesStoreAndReadBackAndTheSniTextFollowsItsSwitch() {
        val first = open()
        val sniText = first.pref<EditTextPreference>("SNI")
        // SNI_ENABLED starts off, so the text entry is disabled and its summary reads "[None]".
        assertFalse(sniText.isEnabled)
        assertEquals("[None]", sniText.summary)
        first.pref<SwitchPreferenceCompat>("SNI_ENABLED").performClick()
        assertTrue(sniText.isEnabled)
        val dialog = first.openDialog("SNI")
        dialog.findViewById<EditText>(android.R.id.edit)!!.setText("www.example.com")
        // The positive button saves the typed value. The idle lets the summary catch up before it
        // is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("www.example.com", first.prefs.getString("SNI", null))
        assertEquals("www.example.com", sniText.summary)
        first.pref<SwitchPreferenceCompat>("WAKELOCK").performClick()
        assertTrue(first.prefs.getBoolean("SNI_ENABLED", false) && first.prefs.getBoolean("WAKELOCK", false))

        // A second activity reads the same stored values, so the switch, the enabled SNI text and
        // its summary must all come back.
        val second = open()
        assertTrue(second.pref<SwitchPreferenceCompat>("WAKELOCK").isChecked)
        assertTrue(second.pref<EditTextPreference>("SNI").isEnabled)
        assertEquals("www.example.com", second.pref<EditTextPreference>("SNI").summary)

        // A stored change reaches the shown switch, and its dependent.
        BooleanSettings.write(false, 29, second.prefs)
        // The idle lets the stored change reach the shown switch before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(second.pref<SwitchPreferenceCompat>("SNI_ENABLED").isChecked)
        assertFalse(second.pref<EditTextPreference>("SNI").isEnabled)
    }

    @Test
    fun themeDarkThenLightThenSystemDefault() {
        // Reset first, so a night mode left by another test cannot decide this one.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        // Picks an entry from the theme dialog by its shown position, as a tap does. The list must
        // offer the three themes in this order.
        fun choose(theme: String) {
            val before = controller.get()
            val list = before.openDialog("THEME").listView
            val shown = (0 until list.count).map { list.adapter.getItem(it).toString() }
            assertEquals(listOf("System Default", "Light", "Dark"), shown)
            list.performItemClick(null, shown.indexOf(theme), 0)
            shadowOf(Looper.getMainLooper()).idle()
            // Each choice recreates the activity: the old instance is destroyed and the controller
            // now holds a new one. Exactly one fragment means recreation did not stack a second
            // settings fragment.
            assertTrue(before.isDestroyed && controller.get() !== before)
            assertEquals(1, controller.get().supportFragmentManager.fragments.size)
            assertEquals(theme, controller.get().prefs.getString("THEME", null))
        }
        // CUSTOM_THEME must be true after Dark or Light and false after System Default.
        fun customTheme() = controller.get().prefs.getBoolean("CUSTOM_THEME", false)
        choose("Dark")
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(customTheme())
        choose("Light")
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertTrue(customTheme())
        choose("System Default")
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        assertFalse(customTheme())
    }
}
