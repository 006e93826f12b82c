/*
 * Runs the VPN as a foreground VpnService that owns at most one SstpConnection at a time. onCreate
 * loads the default preferences before any start command reads flag 32. Any other start command
 * does the following in order: it may take a partial wake lock, shuts down the previous
 * connection, shows a "Connecting" notification, and starts a new connection. The "disconnect"
 * action, sent from the notification's Stop button through ServiceStopReceiver, stops the
 * connection and the service. onDestroy releases the wake lock and clears the shared running flag,
 * which onStartCommand's disconnect branch also clears.
 */
package com.brilevan.tlsvpn.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import android.os.Build
import android.os.PowerManager

import androidx.preference.PreferenceManager

import com.brilevan.tlsvpn.R
import com.brilevan.tlsvpn.activity.MainActivity
import com.brilevan.tlsvpn.receiver.ServiceStopReceiver

import state.ConnectionStatus
import state.PrefFlags
import util.ConnectionLog

import vpn.control.SstpConnection

@SuppressLint("UnspecifiedImmutableFlag", "LaunchActivityFromNotification", "WakelockTimeout")
class SstpVpnService : VpnService() {

    /**
     * Assigned in onCreate. Reading it before then throws, because the property is lateinit.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Replaced on each non-disconnect start command and set to null on disconnect.
     */
    var connection: SstpConnection? = null
    /**
     * Non-null only while a lock is held. onStartCommand relies on this to avoid acquiring a
     * second lock.
     */
    var wakeLock: PowerManager.WakeLock? = null


    @Suppress("DEPRECATION")
    fun showNotification(status: String) {
        // Notification channels exist only from Android O, so older versions use the deprecated
        // builder that takes no channel.
        val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "com.brilevan.tlsvpn", "VPN Notification",
                NotificationManager.IMPORTANCE_LOW
            )

            val service = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
            service!!.createNotificationChannel(notificationChannel)

            Notification.Builder(this, "com.brilevan.tlsvpn")
        } else {
            Notification.Builder(this)
        }

        // From Android S, every PendingIntent must state whether it is mutable. Older versions use
        // FLAG_UPDATE_CURRENT, which updates an existing matching PendingIntent in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val flags = PendingIntent.FLAG_IMMUTABLE
            // Each call uses the same id, 1, so a status change replaces the one foreground
            // notification instead of adding another.
            startForeground(
                1, notificationBuilder
                    .setContentTitle(status)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.ic_notification)
                    .addAction(
                        R.drawable.ic_baseline_stop_24,
                        "Stop",
                        PendingIntent.getBroadcast(
                            this, 1,
                            Intent(
                                this,
                                ServiceStopReceiver::class.java
                            ), flags
                        )
                    )
                    .setContentIntent(
                        PendingIntent.getActivity(
                            this,
                            0,
                            Intent(this, MainActivity::class.java),
                            flags
                        )
                    )
                    .build()
            )
        } else {
            val flags = PendingIntent.FLAG_UPDATE_CURRENT
            startForeground(
                1, notificationBuilder
                    .setContentTitle(status)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.ic_notification)
                    .addAction(
                        R.drawable.ic_baseline_stop_24,
                        "Stop",
                        PendingIntent.getBroadcast(
                            this, 1,
                            Intent(
                                this,
                                ServiceStopReceiver::class.java
                            ), flags
                        )
                    )
                    .setContentIntent(
                        PendingIntent.getActivity(
                            this,
                            0,
                            Intent(this, MainActivity::class.java),
                            flags
                        )
                    )
                    .build()
            )
        }
        // Inside onStartCommand this is still the previous connection, or null on the first start.
        // The new connection is assigned only after showNotification returns.
        connection?.let { ConnectionLog.log(it, status, null) }
    }

    /**
     * prefs must be ready here because onStartCommand reads flag 32 from it.
     */
    override fun onCreate() {
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
    }

    override fun onDestroy() {
        // Releases the lock that onStartCommand acquired, even if flag 32 was turned off since.
        if (wakeLock != null) {
            // Setting the field to null keeps the rule that a non-null wakeLock means a held lock.
            wakeLock?.release();wakeLock = null
        }
        connection?.shutdown(null)
        PrefFlags.running.set(false)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The intent is null when the system restarts a sticky service. A null action fails this
        // test, so a restart reconnects.
        if ("com.brilevan.tlsvpn.disconnect" == intent?.action) {
            // When there is no job, no session is running, so shutting down and stopping the
            // service is enough.
            if (connection?.job == null) {
                connection?.shutdown(null);connection = null
                stopSelf()
            } else {
                // Tear down the running session before dropping the connection
                connection?.let {
                    // The job is cleared before shutdown, so the later shutdown call on this
                    // connection sees no job.
                    it.job?.cancel(null)
                    it.job = null
                    ConnectionLog.log(it, "Terminate VPN connection", null)
                    it.outputStream?.close()
                    PrefFlags.running.set(false)
                    ConnectionStatus.status.set("Status Disconnected")
                    // Passing true also removes the foreground notification.
                    it.service.stopForeground(true)
                    it.service.stopSelf()
                }
                connection?.shutdown(null); connection = null
                stopSelf()
            }
            // This prevents the system from recreating the service after it has been disconnected
            // on purpose.
            return START_NOT_STICKY
        } else {
            // Keep the CPU awake while connected if enabled in the preferences; a repeated start
            // keeps the lock it already holds.
            if (PrefFlags.getBoolean(32, prefs) && wakeLock == null) {
                wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "NDEV_TLS_VPN:VpnWakeLock"
                )
                wakeLock?.acquire()
            }
            // The previous connection is shut down before its replacement is built, so two
            // sessions never run together.
            connection?.shutdown(null)
            val connection = SstpConnection(this)
            showNotification("Connecting")
            ConnectionStatus.status.set("Connecting")
            connection.start()
            this.connection = connection
            // If the system kills the service, it may restart it with a null intent, and that
            // restart goes through this branch again.
            return START_STICKY
        }
    }


}
