/*
 * Turns every broadcast it receives into a "disconnect" start command for SstpVpnService. The
 * service's onStartCommand handles that command by tearing down the connection.
 */
package com.brilevan.tlsvpn.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brilevan.tlsvpn.service.SstpVpnService

class ServiceStopReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        context.startService(Intent(context, SstpVpnService::class.java).setAction("com.brilevan.tlsvpn.disconnect"))
    }

}
