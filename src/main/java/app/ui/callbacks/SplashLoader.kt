/*
 * A suspend function that initializes MobileAds on the caller's dispatcher, then switches to the
 * main thread to open MainActivity and finish the splash.
 */
package app.ui.callbacks

import android.content.Intent
import com.brilevan.tlsvpn.activity.MainActivity
import com.brilevan.tlsvpn.activity.SplashScreenActivity
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Starts the ads SDK, whose adapter states AdStatusLogger logs, then opens the main screen in
 * place of the splash.
 */
suspend fun loadSplash(activity: SplashScreenActivity) {
    MobileAds.initialize(activity.applicationContext, AdStatusLogger.INSTANCE)
    // startActivity and finish need the main thread, whatever dispatcher ran initialize.
    withContext(Dispatchers.Main) {
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }
}
