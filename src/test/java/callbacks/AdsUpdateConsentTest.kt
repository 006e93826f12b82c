/*
 * Drives MainActivity under Robolectric through app updates, interstitial ads, consent and
 * adapter-status logging. It uses Play Core's fake update manager and test hooks on the ad
 * classes. Posted work runs only when idle drains the main looper, so each step that shows a
 * dialog or starts a flow is followed by idle before the checks.
 */
package callbacks

import android.app.AlertDialog
import android.view.View
import android.os.Looper
import app.ui.callbacks.AdStatusLogger
import app.ui.callbacks.InterstitialShowCallback
import com.brilevan.tlsvpn.activity.MainActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.ump.ConsentInformation.ConsentStatus
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import testsupport.AppHost

@RunWith(RobolectricTestRunner::class)
class AdsUpdateConsentTest {
    /**
     * AppHost.start runs before the activity is built and set up; the consent form and the
     * interstitial checked below already exist after setup.
     */
    private val activity: MainActivity = run {
        AppHost.start()
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Only dialogs still showing count, so a dismissed dialog with the same title drops out.
     */
    private fun titled(title: String) = ShadowDialog.getShownDialogs()
        .filter { it.isShowing && shadowOf(it).title?.toString() == title }

    /**
     * The load-error hook is reset so that a failure set by one test does not reach the next.
     */
    @After fun reset() { InterstitialAd.testLoadError = null }

    @Test fun availableUpdateOffersDialogAndUpdateStartsImmediateFlow() {
        val manager = FakeAppUpdateManager(activity)
        // Offers available version code 2; the listener shows the update dialog, and its positive
        // button requests the immediate flow.
        manager.setUpdateAvailable(2)
        manager.appUpdateInfo.addOnSuccessListener(AppUpdateInfoListener(activity, manager))
        idle()
        val dialog = titled("Update Acme Tunnel?").single() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(manager.isImmediateFlowVisible)
        assertEquals(AppUpdateType.IMMEDIATE, manager.typeForUpdateInProgress)
    }

    @Test fun noUpdateShowsNothing() {
        val manager = FakeAppUpdateManager(activity)
        manager.setUpdateNotAvailable()
        manager.appUpdateInfo.addOnSuccessListener(AppUpdateInfoListener(activity, manager))
        idle()
        assertTrue(titled("Update Acme Tunnel?").isEmpty())
    }

    @Test fun interstitialKeptWhenLoadedClearedOnFailureAndClosingItConnects() {
        val ad = activity.interstitialAd
        assertNotNull(ad)
        ad!!.setFullScreenContentCallback(InterstitialShowCallback(activity))
        ad.show(activity)
        // Dismissing the ad's dialog ends the full-screen content, after which the callback starts
        // the connect service.
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        assertEquals("com.brilevan.tlsvpn.connect", shadowOf(activity.application).nextStartedService.action)

        InterstitialAd.testLoadError = LoadAdError(3, "No fill.", "com.google.android.gms.ads")
        // With the no-fill error, the load callback clears the activity's ad.
        InterstitialAd.load(activity, "unit", AdRequest.Builder().build(), InterstitialLoadCallback(activity))
        assertNull(activity.interstitialAd)
    }

    @Test fun consentFormShownWhileRequiredNotOnceObtained() {
        val answers = ArrayList<View>()
        titled("Your data and ads").single().window!!.decorView.findViewsWithText(answers, "Do not consent", View.FIND_VIEWS_WITH_TEXT)
        // Declining consent still counts as obtained, and the form closes.
        answers.single().performClick()
        idle()
        assertEquals(ConsentStatus.OBTAINED, activity.consentInformation!!.consentStatus)
        assertTrue(titled("Your data and ads").isEmpty())
    }

    @Test fun adStatusLoggerLogsOneLinePerAdapter() {
        val ready = object : AdapterStatus {
            override fun getDescription() = "ready"
            override fun getLatency() = 12
        }
        ShadowLog.clear()
        // A null status still yields a line, with null for both description and latency.
        AdStatusLogger.INSTANCE.onInitializationComplete { mapOf("a" to ready, "b" to null) }
        assertEquals(
            listOf("Adapter name: a, Description: ready, Latency: 12", "Adapter name: b, Description: null, Latency: null"),
            ShadowLog.getLogsForTag("GoogleMobileAdsSDK").map { it.msg })
    }
}
