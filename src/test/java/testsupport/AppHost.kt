/*
 * Keeps one loopback HttpServer and one URL handler factory for the whole JVM. The first start
 * creates both and stores the server's port in the serverlist.port property, which is where the
 * handler reads it. serverList and requests are volatile because the server's thread uses them
 * while tests run on another thread. Tests call start first, may then change serverList or call
 * setNetwork, and use waitFor to let main-looper work finish.
 */
package testsupport

import android.net.ConnectivityManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.ui.callbacks.VpnServiceState
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.AndroidKeyStoreStandIn
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

/**
 * The host side of a run: installs the key store stand-in, serves the server list on this machine
 * and points the list's host (servers.example) at it, and sets the device's network.
 */
object AppHost {
    /** Body served for the server list; null answers 404. */
    @Volatile var serverList: String? = null
    @Volatile var requests = 0
    private var server: HttpServer? = null

    /** Sets up the host for a fresh run: two servers on the list, the VPN off, the network on. */
    fun start() {
        serverList = servers("Germany", "Japan")
        requests = 0
        VpnServiceState.running.value = false
        AndroidKeyStoreStandIn.install()
        if (server == null) {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/") { exchange ->
                    requests++
                    val body = serverList?.toByteArray()
                    // A length of -1 sends no body, which suits the 404; a 200 sends the body's
                    // byte count.
                    exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                    body?.let { exchange.responseBody.write(it) }
                    exchange.close()
                }
                // This is HttpServer.start inside apply, not AppHost.start, so it does not
                // recurse.
                start()
            }
            System.setProperty("serverlist.port", server!!.address.port.toString())
        }
        installHandler()
        setNetwork(true)
    }

    // https://servers.example/... is answered by the local server; the JVM allows one factory.
    private fun installHandler() {
        // The property is JVM-wide, so later starts skip a second setURLStreamHandlerFactory call,
        // which would throw an Error.
        if (System.getProperty("serverlist.handler") == null) {
            System.setProperty("serverlist.handler", "set")
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "https") null else object : URLStreamHandler() {
                    override fun openConnection(u: URL): URLConnection {
                        require(u.host == "servers.example") { "no network here: ${u.host}" }
                        val port = System.getProperty("serverlist.port").toInt()
                        // u.file keeps the path and query, so only the scheme, host and port
                        // change; the http URL goes to the JDK's default handler, not back to this
                        // one.
                        return URL("http", "127.0.0.1", port, u.file).openConnection() as HttpURLConnection
                    }
                }
            }
        }
    }

    fun setNetwork(online: Boolean) {
        val cm = RuntimeEnvironment.getApplication()
            .getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Runs the main looper until [done] holds, while background threads work. */
    fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling runs queued main-thread tasks, and done is checked before the deadline, so a
            // success on the last pass still counts.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * Keys start at 1 and ports at 4430, and only the first server has add_trust_cert true; with
     * no countries it gives {"total_server": 0, "server": {}}. The fourth opening quote starts
     * each JSON key.
     */
    fun servers(vararg countries: String): String = countries.mapIndexed { i, c ->
        """"${i + 1}": {"country": "$c", "hostname": "host${i + 1}.example", "port": ${4430 + i},
           "username": "user${i + 1}", "password": "pass${i + 1}", "add_trust_cert": ${i == 0}, "cert": "CERT${i + 1}"}"""
    }.joinToString(",", """{"total_server": ${countries.size}, "server": {""", "}}")
}
