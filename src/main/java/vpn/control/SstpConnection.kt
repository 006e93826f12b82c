/*
 * Runs one tunnel on an IO coroutine. A protected socket is wrapped in TLS, and the server must
 * answer the SSTP request with 200. ControlClient then negotiates the address, DNS and MTU,
 * establish builds the VPN interface from them, and serve runs the call. The instance's monitor
 * guards socket, client, tunnel and ended, so a shutdown that races with any step closes what is
 * already open, and each later step releases what it opens. fail reports once and stops the
 * service; shutdown(null) only closes.
 */
package vpn.control

import android.app.Service
import android.content.pm.PackageManager
import android.os.Build
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory

import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import com.brilevan.tlsvpn.misc.SuicideException
import com.brilevan.tlsvpn.service.SstpVpnService
import prefs.BooleanPrefs
import prefs.StringPrefs
import state.ConnectionStatus
import state.PrefFlags
import util.ConnectionLog

/**
 * One SSTP connection of the service: TLS to [VpnSettings.serverHost] on the selected server's
 * port, the call ([ControlClient]), then the VPN interface and its packets.
 */
class SstpConnection(@JvmField val service: SstpVpnService) {
    /**
     * Set by start; close cancels it.
     */
    @JvmField
    @Volatile
    var job: Job? = null
    /** The VPN interface's output; frames from the server are written to it. */
    @JvmField
    var outputStream: FileOutputStream? = null
    /** The VPN interface's input, read by launchJobData. */
    lateinit var ipInput: FileInputStream
    private var socket: Socket? = null
    private var client: ControlClient? = null
    private var tunnel: ParcelFileDescriptor? = null
    /**
     * Set by fail or shutdown and never cleared; once it is set, connect and establish close what
     * they open.
     */
    private var ended = false

    fun start() {
        job = CoroutineScope(Dispatchers.IO).launch { connect() }
    }

    private suspend fun connect() {
        try {
            val socket = openTls()
            val client = synchronized(this) {
                // A shutdown during the handshake leaves nothing running.
                if (ended) {
                    socket.close()
                    return
                }
                ControlClient(this, socket).also { this.client = it }
            }
            val (address, dns, mtu) = client.negotiate()
            establish(address, dns, mtu)
            PrefFlags.running.set(true)
            ConnectionStatus.status.set("Connected")
            service.showNotification("Connected")
            client.serve()
        } catch (e: SuicideException) {
            // The client ended as intended, its failure already reported.
        } catch (e: CancellationException) {
            // A cancellation from close is not a failure; without this clause the Exception branch
            // would report it.
            throw e
        } catch (e: Exception) {
            // Falls back to toString when the exception has no message, so the report always has
            // text.
            fail(e.message ?: e.toString(), e)
        }
    }

    private fun openTls(): SSLSocket {
        val host = VpnSettings.serverHost
        val context = SSLContext.getInstance("TLS")
        // With addCert the server's own certificate from the server list is the only trust.
        val trust = if (config.addCert) {
            // load(null) initializes an empty store, which then holds only this certificate.
            val store = KeyStore.getInstance(KeyStore.getDefaultType())
            store.load(null)
            store.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(config.trustCert.byteInputStream()))
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }.trustManagers
        } else null
        // Null trust managers mean the platform's default trust.
        context.init(null, trust, null)
        // The socket is published before connecting so that a close from another thread can abort
        // the ten-second connect.
        val plain = Socket().also { synchronized(this) { socket = it } }
        // The tunnel's own socket must not be routed into the VPN.
        service.protect(plain)
        plain.connect(InetSocketAddress(host, config.sport), 10000)
        // With autoClose true, closing the TLS socket also closes the plain one, so close needs
        // only the latest socket.
        val tls = context.socketFactory.createSocket(plain, host, config.sport, true) as SSLSocket
        synchronized(this) { socket = tls }
        // Hostname checking applies only to default trust; the pinned certificate is accepted
        // whatever name it carries.
        if (!config.addCert) tls.sslParameters = tls.sslParameters.apply { endpointIdentificationAlgorithm = "HTTPS" }
        tls.startHandshake()
        // The SSTP HTTPS request; the server answers 200 before the call starts.
        tls.outputStream.write(("SSTP_DUPLEX_POST /sra_{BA195980-CD49-458b-9E23-C84EE0ADCD75}/ HTTP/1.1\r\n" +
            "Content-Length: 18446744073709551615\r\nHost: $host\r\n" +
            "SSTPCORRELATIONID: {${java.util.UUID.randomUUID()}}\r\n\r\n").toByteArray())
        tls.outputStream.flush()
        val response = StringBuilder()
        // Reads one byte at a time up to the blank line that ends the headers, so nothing after it
        // is consumed.
        while (!response.endsWith("\r\n\r\n")) {
            val c = tls.inputStream.read()
            // End of stream, or 4096 characters without that blank line, fails the connection.
            if (c < 0 || response.length > 4096) throw IOException("The server did not answer the SSTP request")
            response.append(c.toChar())
        }
        // The status is the second space-separated token, so "HTTP/1.1 200 OK" gives 200.
        if (response.split(" ").getOrNull(1) != "200") throw IOException("The server refused SSTP: ${response.lineSequence().first()}")
        return tls
    }

    private fun establish(address: ByteArray, dns: ByteArray?, mtu: Int) {
        val builder = service.Builder()
        // A /32 address plus the default route sends all IPv4 traffic into the interface.
        builder.addAddress(InetAddress.getByAddress(address), 32)
        dns?.let { builder.addDnsServer(InetAddress.getByAddress(it)) }
        builder.addRoute("0.0.0.0", 0)
        builder.setMtu(mtu)
        // When this boolean preference is set, the string preference holds a JSON array of package
        // names kept out of the VPN; an empty string means none.
        if (BooleanPrefs.get(33, service.prefs)) {
            val list = StringPrefs.get(35, service.prefs)
            for (name in if (list.isEmpty()) emptyArray() else Gson().fromJson(list, Array<String>::class.java)) {
                try {
                    builder.addDisallowedApplication(name)
                } catch (e: PackageManager.NameNotFoundException) {
                    ConnectionLog.log(this, "Not installed: $name", null)
                }
            }
        }
        // A null from establish becomes an exception, which connect reports through fail.
        val fd = builder.establish() ?: throw IOException("The VPN permission was revoked")
        synchronized(this) {
            tunnel = fd
            ipInput = FileInputStream(fd.fileDescriptor)
            outputStream = FileOutputStream(fd.fileDescriptor)
            // A shutdown during establish ran close before tunnel was set, so the tunnel is closed
            // here.
            if (ended) close()
        }
    }

    /** Writes an IP packet from the server to the VPN interface. */
    fun writePacket(packet: ByteArray, offset: Int, length: Int) {
        outputStream?.write(packet, offset, length)
    }

    /**
     * Ends the connection with [message] in the notification, the status and the log, the running
     * state false, and stops the service. Only the first end is reported.
     */
    fun fail(message: String, cause: Throwable?) {
        synchronized(this) {
            // Only the first of fail or shutdown gets past here; later failures go unreported.
            if (ended) return
            ended = true
        }
        // showNotification logs the message; a cause is logged here with its trace.
        cause?.let { ConnectionLog.log(this, message, it) }
        PrefFlags.running.set(false)
        ConnectionStatus.status.set(message)
        service.showNotification(message)
        close()
        // The failure stays in the notification once the service has stopped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            service.stopForeground(Service.STOP_FOREGROUND_DETACH)
        } else {
            @Suppress("DEPRECATION")
            service.stopForeground(false)
        }
        service.stopSelf()
    }

    /** Ends the connection; a message reports it as a failure, null ends it quietly. */
    fun shutdown(message: String?) {
        if (message != null) {
            fail(message, null)
            return
        }
        synchronized(this) { ended = true }
        close()
    }

    /**
     * Uses the same monitor as the synchronized blocks, so it never interleaves with the ended
     * checks in connect and establish.
     */
    @Synchronized
    private fun close() {
        job?.cancel()
        client?.let {
            // A queued 0 stops launchJobControl.
            it.controlQueue.add(0)
            it.cancel()
        }
        // A failed close is logged, and the other resource still closes.
        for (closeable in listOf(socket, tunnel)) {
            try {
                closeable?.close()
            } catch (e: IOException) {
                ConnectionLog.log(this, "Close failed", e)
            }
        }
    }
}
