/*
 * Launches MainActivity under Robolectric against the server list that AppHost serves. It checks
 * loading and the restored selection, the failure dialog, refresh, the ban on changing servers
 * while the VPN runs, and the three-button back dialog. Tapping a row writes its index to
 * SELECTED_SERVER and fills the activity's hostname and the config fields, which the tests read
 * back. AppHost.start runs before every test. Each test then changes what AppHost serves, counts
 * its requests or switches the network off.
 */
package com.brilevan.tlsvpn.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.preference.PreferenceManager
import app.ui.callbacks.VpnServiceState
import com.brilevan.tlsvpn.service.SstpVpnService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppHost

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() {
        AppHost.start()
    }

    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The wait ends on either the adapter or a dialog, because the failed-download case ends
        // in a dialog.
        AppHost.waitFor { activity.serverList?.adapter != null || ShadowAlertDialog.getLatestAlertDialog() != null }
        return activity
    }

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun loadsTheListAndSelectsTheSavedServer() {
        // Index 1 is stored before launch. The loaded list must then restore it as the checked row
        // and fill host and port from the second server.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
            .edit().putInt("SELECTED_SERVER", 1).commit()
        val activity = launch()
        val list = activity.serverList!!
        assertEquals(listOf("Germany", "Japan"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        assertEquals(1, list.checkedItemPosition)
        assertEquals("host2.example", activity.hostname)
        assertEquals(4431, config.sport)
        // The second server carries no trust certificate, unlike the first server's "CERT1".
        assertEquals("", config.trustCert)
        assertTrue(activity.refreshButton!!.isEnabled)
        assertEquals(View.INVISIBLE, activity.progressBar!!.visibility)
    }

    @Test
    fun failedDownloadShowsTheDialog() {
        // With no list to serve, the download fails. The refresh button must still be usable
        // afterwards.
        AppHost.serverList = null
        val activity = launch()
        assertEquals("Get Server List Failed", shadowOf(latestDialog()).title)
        assertTrue(activity.refreshButton!!.isEnabled)
    }

    @Test
    fun tappingARowSelectsItsServerButNotWhileConnected() {
        val activity = launch()
        // Row 0 fills every connection field from the first server: host, port, user, password,
        // the add-cert flag and the certificate.
        shadowOf(activity.serverList).performItemClick(0)
        assertEquals(0, activity.prefs.getInt("SELECTED_SERVER", 999))
        assertEquals(listOf("host1.example", 4430, "user1", "pass1", true, "CERT1"),
            listOf(activity.hostname, config.sport, config.username, config.password, config.addCert, config.trustCert))

        // While the VPN state reads running, a tap on row 1 must change nothing. The stored index
        // and the checked row both stay 0, and a toast gives the reason.
        VpnServiceState.running.value = true
        shadowOf(activity.serverList).performItemClick(1)
        assertEquals(0, activity.prefs.getInt("SELECTED_SERVER", 999))
        assertEquals(0, activity.serverList!!.checkedItemPosition)
        assertEquals("Please turn off the VPN first !!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refreshDownloadsAgainOnlyWhenOnline() {
        val activity = launch()
        shadowOf(activity.serverList).performItemClick(1)
        // Tapping a row makes no request. The count is still the single download made at launch.
        assertEquals(1, AppHost.requests)

        AppHost.serverList = AppHost.servers("Chile")
        activity.refreshButton!!.performClick()
        AppHost.waitFor { activity.serverList?.adapter?.count == 1 }
        assertEquals(2, AppHost.requests)
        // The refresh stores 999 in place of the old index 1, so no row of the new one-row list is
        // taken as saved.
        assertEquals(999, activity.prefs.getInt("SELECTED_SERVER", 0))

        // Offline, refresh only shows a toast, and the request count stays at 2.
        AppHost.setNetwork(false)
        activity.refreshButton!!.performClick()
        assertEquals("Please check your connection !!", ShadowToast.getTextOfLatestToast())
        assertEquals(2, AppHost.requests)
    }

    @Test
    fun backPressOffersCancelMinimizeAndExit() {
        val activity = launch()
        // The neutral button only closes the dialog. The negative button moves the task to the
        // back.
        activity.onBackPressed()
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        AppHost.waitFor { !latestDialog().isShowing }
        activity.onBackPressed()
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppHost.waitFor { shadowOf(activity).isTaskMovedToBack }

        // EXIT ends the process: the exit is caught here instead.
        var exitStatus: Int? = null
        @Suppress("DEPRECATION", "removal")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) { exitStatus = status; throw SecurityException("exit") }
        })
        try {
            activity.onBackPressed()
            // The positive button sends the disconnect action to SstpVpnService, finishes the
            // activity, then exits with status 1.
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            AppHost.waitFor { activity.isFinishing }
            val service = shadowOf(activity).nextStartedService
            assertEquals(SstpVpnService::class.java.name, service.component!!.className)
            assertEquals("com.brilevan.tlsvpn.disconnect", service.action)
            AppHost.waitFor { exitStatus != null }
            assertEquals(1, exitStatus)
        } finally {
            // Runs even when an assertion fails, so the exit trap does not reach later tests.
            @Suppress("DEPRECATION", "removal")
            System.setSecurityManager(null)
        }
    }
}
