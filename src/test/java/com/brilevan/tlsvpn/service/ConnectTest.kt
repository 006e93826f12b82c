/*
 * Follows the path from MainActivity's VPN switch to SstpVpnService. It covers the checks that
 * refuse the switch, the VPN permission request, the optional interstitial and the connect intent
 * that starts the service. It also sends the disconnect through ServiceStopReceiver and through
 * the switch, and makes the switch follow the running flag. Finally it checks the wakelock and
 * notification channel of a started service. launch clears interstitialAd by default, so most
 * tests see the service start right after permission.
 */
package com.brilevan.tlsvpn.service

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.PowerManager
import org.robolectric.RuntimeEnvironment
import app.ui.callbacks.VpnServiceState
import com.brilevan.tlsvpn.activity.InterstitialActivity
import com.brilevan.tlsvpn.activity.MainActivity
import com.brilevan.tlsvpn.receiver.ServiceStopReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast
import state.PrefFlags
import testsupport.AppHost
import vpn.control.VpnSettings

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @Before
    fun setUp() {
        AppHost.start()
    }

    private fun launch(keepAd: Boolean = false): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHost.waitFor { activity.vpnSwitch != null && activity.serverList?.adapter != null }
        // A null ad makes the connect path skip the interstitial. keepAd keeps it for the test
        // that covers it.
        if (!keepAd) activity.interstitialAd = null
        return activity
    }

    private fun grantVpnPermission(activity: MainActivity) {
        // Answering the permission request with RESULT_OK lets the activity go on as if the user
        // allowed the VPN.
        val permission = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(permission.intent, Activity.RESULT_OK, null)
    }

    private fun assertConnectStarted(activity: MainActivity) {
        val started = shadowOf(activity).nextStartedService
        assertEquals(SstpVpnService::class.java.name, started.component!!.className)
        assertEquals("com.brilevan.tlsvpn.connect", started.action)
    }

    private fun switchOn(activity: MainActivity) {
        activity.vpnSwitch!!.isChecked = true
        // The condition already holds, so the wait serves only to let work queued by the check
        // change run.
        AppHost.waitFor { true }
    }

    @Test
    fun switchRefusesWithItsReason() {
        val activity = launch()
        val prefs = activity.prefs
        // Every refusal must toast its reason, turn the switch back off and never ask for VPN
        // permission.
        fun refuses(message: String) {
            switchOn(activity)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            assertFalse(activity.vpnSwitch!!.isChecked)
            assertNull(shadowOf(activity).nextStartedActivityForResult)
        }
        // Each step clears the previous cause so the next check is reached. The order is: no
        // server chosen, offline, Disallowed Mode with no apps, then SNI enabled with no SNI
        // value.
        refuses("Choose a server first !!")
        shadowOf(activity.serverList).performItemClick(0)
        AppHost.setNetwork(false)
        refuses("Please check your connection !!")
        AppHost.setNetwork(true)
        prefs.edit().putBoolean("DISALLOWED_MODE", true).commit()
        refuses("Disallowed Mode is On but no apps are selected.")
        prefs.edit().putBoolean("DISALLOWED_MODE", false).putBoolean("SNI_ENABLED", true).commit()
        refuses("SNI is missing")
    }

    @Test
    fun withoutAnAdTheServiceStartsAtOnceOnTheSniHost() {
        val activity = launch()
        activity.prefs.edit().putBoolean("SNI_ENABLED", true).putString("SNI", "cdn").commit()
        shadowOf(activity.serverList).performItemClick(0)
        switchOn(activity)
        grantVpnPermission(activity)
        // The SNI value and a dot are put before the selected server's host.
        assertEquals("cdn.host1.example", VpnSettings.serverHost)
        assertConnectStarted(activity)
    }

    @Test
    fun withAnAdTheInterstitialComesFirstThenTheServiceStarts() {
        val activity = launch(keepAd = true)
        shadowOf(activity.serverList).performItemClick(1)
        switchOn(activity)
        grantVpnPermission(activity)
        // Without SNI the service host is the second server's own host.
        assertEquals("host2.example", VpnSettings.serverHost)
        val pause = shadowOf(activity).nextStartedActivityForResult
        assertEquals(InterstitialActivity::class.java.name, pause.intent.component!!.className)
        val screen = Robolectric.buildActivity(InterstitialActivity::class.java, pause.intent).setup().get()
        AppHost.waitFor { screen.isFinishing }
        shadowOf(activity).receiveResult(pause.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // When the interstitial returns, the service is not started yet. It starts only once the
        // dialog shown afterwards is dismissed.
        assertNull(shadowOf(activity).nextStartedService)
        ShadowDialog.getLatestDialog().dismiss()
        AppHost.waitFor { true }
        assertConnectStarted(activity)
    }

    @Test
    fun stopAndSwitchingOffSendTheDisconnectAndTheSwitchFollowsTheState() {
        val context = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildService(SstpVpnService::class.java).create()
        // A null intent is enough. The receiver starts the service with the disconnect action,
        // which the next lines replay.
        ServiceStopReceiver().onReceive(context, null)
        val stop = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals("com.brilevan.tlsvpn.disconnect", stop.action)
        controller.withIntent(stop).startCommand(0, 1)
        // Handing the disconnect to the service makes it stop itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)

        val activity = launch()
        // PrefFlags.running drives the switch: true checks it.
        PrefFlags.running.set(true)
        AppHost.waitFor { activity.vpnSwitch!!.isChecked }
        // Turning the switch off by hand sends the disconnect action.
        activity.vpnSwitch!!.isChecked = false
        assertEquals("com.brilevan.tlsvpn.disconnect", shadowOf(activity).nextStartedService.action)
        // Setting true and then false leaves false as the last value, so the switch must end
        // unchecked.
        PrefFlags.running.set(true)
        PrefFlags.running.set(false)
        AppHost.waitFor { !activity.vpnSwitch!!.isChecked }
    }

    @Test
    fun oneWakelockIsHeldWhileConnectedAndTheNotificationShows() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
        // WAKELOCK is on before the connect start, so the service takes a lock.
        prefs.edit().putBoolean("WAKELOCK", true).commit()
        val connect = Intent(context, SstpVpnService::class.java).setAction("com.brilevan.tlsvpn.connect")
        val controller = Robolectric.buildService(SstpVpnService::class.java, connect).create().startCommand(0, 1)
        val lock: PowerManager.WakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld)
        val channel = context.getSystemService(NotificationManager::class.java).getNotificationChannel("com.brilevan.tlsvpn")
        // The service's channel exists and is not muted, so its notification can show.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, channel.importance)
        // A repeated start keeps the lock, and turning the setting off while connected still
        // releases it at the end.
        controller.startCommand(0, 2)
        assertSame(lock, ShadowPowerManager.getLatestWakeLock())
        prefs.edit().putBoolean("WAKELOCK", false).commit()
        controller.destroy()
        assertFalse(lock.isHeld)
        // Destroying the service releases the lock and reports the VPN as not running.
        assertFalse(VpnServiceState.running.value!!)
    }
}
