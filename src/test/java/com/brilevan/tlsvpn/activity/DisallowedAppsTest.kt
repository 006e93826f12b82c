/*
 * Installs three packages into Robolectric's package manager and opens the app picker. It checks
 * which apps are listed and in what order. It also checks how ticking their boxes, and stored
 * entries for packages that are gone, change DISALLOWED_LIST. That list is kept in the default
 * shared preferences as a bracketed string of quoted package names. It becomes an empty string
 * once nothing is ticked.
 */
package com.brilevan.tlsvpn.activity

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.CheckBox
import android.widget.TextView
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import com.brilevan.tlsvpn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppHost

@RunWith(RobolectricTestRunner::class)
class DisallowedAppsTest {
    /**
     * A getter, so each read fetches the preferences of the current test's application.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun installApps() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Installed in reverse order; a service without a launcher entry is not listed.
        for ((pkg, label, launchable) in listOf(Triple("org.beta", "Beta", true),
                Triple("org.alpha", "Alpha", true), Triple("org.service", "Service", false))) {
            pm.installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            })
            // The picker lists packages through their MAIN/LAUNCHER activity, so only launchable
            // packages get one.
            if (launchable) {
                val main = ComponentName(pkg, "$pkg.Main")
                pm.addActivityIfNotPresent(main)
                pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            }
        }
    }

    /**
     * The adapter may be set only after setup returns, so the helper waits for it. By then the
     * progress bar must be hidden.
     */
    private fun open(): DisallowedAppsActivity {
        val activity = Robolectric.buildActivity(DisallowedAppsActivity::class.java).setup().get()
        AppHost.waitFor { activity.listView?.adapter != null }
        assertFalse(activity.progressBar!!.isShown)
        return activity
    }

    /**
     * Passing no view to reuse makes the adapter build a new row on each call. Each read therefore
     * shows the current checked state, not a stale view.
     */
    private fun DisallowedAppsActivity.row(i: Int) = listView!!.adapter.getView(i, null, listView!!)

    @Test
    fun listsLaunchableAppsSortedAndStoresTheCheckedOnes() {
        val activity = open()
        // Beta was installed before Alpha, yet Alpha comes first, so rows are ordered by label.
        assertEquals(listOf("Alpha", "Beta"),
            (0 until activity.listView!!.adapter.count).map { activity.row(it).findViewById<TextView>(R.id.appName)!!.text.toString() })
        val alpha = activity.row(0).findViewById<CheckBox>(R.id.appCheckBox)!!
        assertFalse(alpha.isChecked)
        alpha.performClick()
        activity.row(1).findViewById<CheckBox>(R.id.appCheckBox)!!.performClick()
        // With both boxes ticked, the stored string holds both packages, Alpha's first.
        assertEquals("[\"org.alpha\",\"org.beta\"]", prefs.getString("DISALLOWED_LIST", null))
        assertTrue(activity.row(0).findViewById<CheckBox>(R.id.appCheckBox)!!.isChecked)
        alpha.performClick()
        assertEquals("[\"org.beta\"]", prefs.getString("DISALLOWED_LIST", null))
        activity.row(1).findViewById<CheckBox>(R.id.appCheckBox)!!.performClick()
        // Unticking the last app stores an empty string, not an empty bracket pair.
        assertEquals("", prefs.getString("DISALLOWED_LIST", null))
    }

    @Test
    fun uninstalledPackagesArePruned() {
        // org.gone is not installed, while org.beta is.
        prefs.edit().putString("DISALLOWED_LIST", "[\"org.gone\",\"org.beta\"]").commit()
        val activity = open()
        // Pruning may finish after the list shows, so the test waits for it. Only the installed
        // package survives, and Beta's row stays ticked.
        AppHost.waitFor { prefs.getString("DISALLOWED_LIST", null) == "[\"org.beta\"]" }
        assertTrue(activity.row(1).findViewById<CheckBox>(R.id.appCheckBox)!!.isChecked)
    }
}
