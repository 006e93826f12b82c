/*
 * The class setup runs build/softether.sh once. Before each test, setUp writes the server's host,
 * port, credentials and exported certificate into the shared VpnSettings and config, and the test
 * then starts SstpVpnService with the connect action. Tests pump the main looper while polling
 * VpnServiceState.running and the foreground notification's title. The connection test checks the
 * interface that ShadowVpnBuilder recorded and sends a hand-built ICMP echo through its peer
 * channel; the failure test expects the service to stop itself with the error title and build no
 * interface.
 */
package vpn.control

import android.app.Notification
import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import app.ui.callbacks.VpnServiceState
import com.brilevan.tlsvpn.service.SstpVpnService
import java.io.File
import java.net.InetAddress
import java.nio.ByteBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import standin.ShadowVpnBuilder

/** Connects the service to the local softether server (build/softether.sh) over SSTP. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class SstpConnectionTest {
    companion object {
        /**
         * The script exports the server's certificate to this path and setUp reads it, so setUp
         * relies on the class setup having run.
         */
        private const val CERT = "/tmp/softether-sstp/server.pem"
        /**
         * 192 and 168 exceed Byte's range, so they wrap: 192 becomes -64 and 168 becomes -88.
         */
        private val gateway = byteArrayOf(192.toByte(), 168.toByte(), 30, 1)

        // The script starts the server unless it is up, and exports its certificate.
        @BeforeClass
        @JvmStatic
        fun server() {
            val script = ProcessBuilder("bash", "build/softether.sh").inheritIO()
            script.environment()["SE_CERT"] = CERT
            // A nonzero exit fails the whole class before any test runs.
            assertEquals(0, script.start().waitFor())
        }
    }

    @Before
    fun setUp() {
        VpnSettings.serverHost = "127.0.0.1"
        config.sport = 5443
        config.username = "vpnuser"
        config.password = "vpnpass"
        config.addCert = true
        config.trustCert = File(CERT).readText()
        VpnServiceState.running.value = false
    }

    /**
     * Runs create, then onStartCommand with flags 0 and start id 1, using an intent that carries
     * the connect action.
     */
    private fun start(): ServiceController<SstpVpnService> = Robolectric.buildService(
        SstpVpnService::class.java, Intent().setAction("com.brilevan.tlsvpn.connect")
    ).create().startCommand(0, 1)

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
        }
    }

    private fun title(service: SstpVpnService) =
        shadowOf(service).lastForegroundNotification?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    @Test
    fun connectsBuildsTheInterfaceAndAnswersAPing() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("DISALLOWED_MODE", true).putString("DISALLOWED_LIST", """["com.example.mail","org.example.game"]""").commit()
        val controller = start()
        waitFor { VpnServiceState.running.value == true }
        val tun = ShadowVpnBuilder.latest!!
        val address = tun.addresses.single()
        assertTrue(address, address.matches(Regex("""192\.168\.30\.\d+/32""")))
        assertEquals(listOf("192.168.30.1"), tun.dnsServers)
        assertEquals(listOf("0.0.0.0/0"), tun.routes)
        assertEquals(listOf("com.example.mail", "org.example.game"), tun.disallowedApps)
        assertEquals("Connected", title(controller.get()))

        val source = InetAddress.getByName(address.substringBefore('/')).address
        tun.peer.write(ByteBuffer.wrap(echoRequest(source, gateway)))
        // Byte 9 is the IPv4 protocol, 1 for ICMP, and byte 20, just past a 20-byte header, is the
        // ICMP type, 0 for echo reply; other packets on the interface are skipped.
        val reply = receive(tun) { it[9].toInt() == 1 && it[20].toInt() == 0 }
        // The reply swaps the two addresses, and its payload starts at 28, after 20 IP header
        // bytes and 8 ICMP bytes.
        assertArrayEquals(gateway, reply.copyOfRange(12, 16))
        assertArrayEquals(source, reply.copyOfRange(16, 20))
        assertEquals("ping", String(reply, 28, 4))

        // The interface's end of stream stops the packets it sent, not the call.
        tun.peer.shutdownOutput()
        Thread.sleep(500)
        assertEquals("Connected", title(controller.get()))

        controller.destroy()
        waitFor { VpnServiceState.running.value == false }
    }

    @Test
    fun aWrongPasswordEndsWithItsMessage() {
        config.password = "wrong"
        // It is set true first, so the later wait for false proves that the service cleared it
        // rather than that it was never set.
        VpnServiceState.running.value = true
        val controller = start()
        waitFor { shadowOf(controller.get()).isStoppedBySelf && VpnServiceState.running.value == false }
        assertEquals("Authentication failed", title(controller.get()))
        assertNull(ShadowVpnBuilder.latest)
    }

    // Reads IP packets from the interface until one matches.
    private fun receive(tun: ShadowVpnBuilder, match: (ByteArray) -> Boolean): ByteArray {
        // In non-blocking mode, read returns 0 when nothing is pending, which lets the loop reach
        // its 10-second deadline.
        tun.peer.configureBlocking(false)
        val buffer = ByteBuffer.allocate(65536)
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            tun.peer.read(buffer)
            buffer.flip()
            // A packet is taken only once its 20-byte header and its total length, read from bytes
            // 2 and 3, are buffered; the 32-byte echo waits for all 32 bytes.
            while (buffer.remaining() >= 20 && buffer.remaining() >= buffer.getShort(buffer.position() + 2)) {
                val packet = ByteArray(buffer.getShort(buffer.position() + 2).toInt()).also { buffer.get(it) }
                if (match(packet)) return packet
            }
            // Keeps a partial packet's bytes for the next read.
            buffer.compact()
            Thread.sleep(20)
        }
        throw AssertionError("no reply")
    }

    private fun echoRequest(source: ByteArray, target: ByteArray): ByteArray {
        val packet = ByteBuffer.allocate(32)
        // The 20-byte IPv4 header: 0x45 is version 4 with five header words, then total length 32,
        // id 1, TTL 64, protocol 1 for ICMP and a zero checksum; an 8-byte ICMP echo request
        // follows, with type 8, identifier 0x1234, sequence 1 and the 4-byte payload.
        packet.put(0x45).put(0).putShort(32).putShort(1).putShort(0).put(64).put(1).putShort(0).put(source).put(target)
        packet.put(8).put(0).putShort(0).putShort(0x1234).putShort(1).put("ping".toByteArray())
        // Each checksum is computed while its own field is still zero: the header checksum over
        // bytes 0 to 19, then the ICMP checksum over bytes 20 to 31.
        packet.putShort(10, checksum(packet.array(), 0, 20))
        packet.putShort(22, checksum(packet.array(), 20, 12))
        return packet.array()
    }

    /**
     * Sums big-endian 16-bit words, folds the carries back in and inverts: 0x12345 folds to 0x2345
     * + 1 = 0x2346, which inverts to 0xDCB9. The length must be even, as 20 and 12 are, since each
     * step reads data[i + 1].
     */
    private fun checksum(data: ByteArray, offset: Int, length: Int): Short {
        var sum = 0
        for (i in offset until offset + length step 2) sum += ((data[i].toInt() and 0xFF) shl 8) or (data[i + 1].toInt() and 0xFF)
        while (sum shr 16 != 0) sum = (sum and 0xFFFF) + (sum shr 16)
        return sum.inv().toShort()
    }
}
