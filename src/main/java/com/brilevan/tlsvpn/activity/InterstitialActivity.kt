/*
 * Shows the interstitial layout and starts an InterstitialFinisher, given this activity, on its
 * own thread.
 */
package com.brilevan.tlsvpn.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.callbacks.InterstitialFinisher
import com.brilevan.tlsvpn.R

class InterstitialActivity : AppCompatActivity() {
        companion object {
            const val DEFAULT_FLAG = 0
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interstitial)
        val interstitialFinisher = Thread(InterstitialFinisher(this))
        interstitialFinisher.start()
    }

    /**
     * The empty body means the Back button cannot close this screen.
     */
    override fun onBackPressed() {

    }
}
