/*
 * Runs an SSTP client call over an open TLS socket. negotiate comes first: it starts
 * launchJobControl and a reader that feeds SSTP packets into the incoming channel, then steps
 * through the call request, LCP, PAP, call-connected and IPCP, each driven by pump until its
 * condition holds. serve then starts the data job and keeps handling control and non-IP frames.
 * The protocol field tells readPackets when IP frames may skip the channel and tells handle which
 * phase is running. A failure recorded in PppClient ends the client through kill.
 */
package vpn.control

import java.io.DataInputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLSocket
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import app.core.ProtocolHelper
import client.PppClient
import com.brilevan.tlsvpn.misc.SuicideException
import control.LcpClient
import control.RetryTimer
import negotiation.IpcpSession
import net.mitatro.util.IpcpUtils
import protocol.RawPacket
import protocol.SstpMessage
import session.SessionOptions
import support.Ordinals

/** Writes whole SSTP packets to the TLS stream; the control and data jobs share it. */
class SstpOutput(private val stream: OutputStream) {
    /**
     * Writing and flushing under one lock stops packets from the two jobs from interleaving on the
     * stream.
     */
    @Synchronized
    fun send(buffer: ByteBuffer) {
        // Needs an array-backed buffer; writes from position to limit, then marks all of it as
        // consumed.
        stream.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining())
        stream.flush()
        buffer.position(buffer.limit())
    }
}

/**
 * The SSTP call over an open TLS socket: the call request, LCP, authentication, call-connected
 * and IPCP, then the frames of the running connection. Units go out through [controlQueue].
 */
class ControlClient(private val connection: SstpConnection, private val socket: SSLSocket) : CoroutineScope {
    /**
     * SupervisorJob keeps one failed child from cancelling the others. The handler reports any
     * uncaught exception except SuicideException, whose failure kill has already reported.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO +
        CoroutineExceptionHandler { _, e -> if (e !is SuicideException) connection.fail(e.message ?: e.toString(), e) }

    @JvmField
    val controlQueue: BlockingQueue<Any> = LinkedBlockingQueue()
    @JvmField
    var emitterJob: Job? = null
    @JvmField
    val emitterContext: CoroutineContext = Dispatchers.IO

    private val output = SstpOutput(socket.outputStream)
    private val ppp = PppClient(controlQueue)
    /**
     * Unlimited, so the reader's trySend never waits or drops while the channel is open.
     */
    private val incoming = Channel<ByteBuffer>(Channel.UNLIMITED)
    private var callAck: SstpMessage? = null
    private var lcp: LcpClient? = null
    private var ipcp: IpcpSession? = null
    /**
     * Written by negotiate and read by readPackets on another thread, so it is volatile.
     */
    @Volatile
    private var protocol = LCP
    /**
     * Holds the id of the latest PAP request; only a reply with this id counts.
     */
    private var authId = 0
    private var authenticated = false

    fun output() = output

    fun settings() = ppp.clientOptions

    fun service() = connection

    /** Ends the client after its failure was reported; SuicideException is its intended end. */
    fun kill(message: String, cause: Throwable? = null): Nothing {
        // The failure is reported before the throw unwinds the coroutine.
        connection.fail(message, cause)
        throw SuicideException()
    }

    /** Runs the call up to an open IPCP; returns the address, DNS server (or null) and MTU. */
    suspend fun negotiate(): Triple<ByteArray, ByteArray?, Int> {
        // Both jobs run in this scope, so the reader is already running before the first request
        // goes out.
        launch { launchJobControl(this@ControlClient, this) }
        launch { readPackets() }
        controlQueue.add(SstpMessage(SstpMessage.CALL_CONNECT_REQUEST, listOf(SstpMessage.ENCAPSULATED_PROTOCOL to byteArrayOf(0, 1))))
        // There is no timer or retry here: the request is sent once and only the 20 s limit
        // applies.
        pump("The SSTP call", null, { callAck != null }) {}

        val lcp = LcpClient(ppp).also { this.lcp = it }
        ProtocolHelper.sendConfigureRequest(lcp)
        // Each time lcp.timer runs out with no frame received, a new configure request goes out.
        pump("LCP", lcp.timer, { lcp.isOpened() }) { ProtocolHelper.sendConfigureRequest(lcp) }

        // If lcp.acked holds no authentication option, the authentication step is skipped.
        authenticate(lcp.acked?.getAuthOption()?.protocol)
        // Queued only after authentication, and built from the server's call-connect ack.
        controlQueue.add(callConnected(callAck!!))

        protocol = IPCP
        val ipcp = IpcpSession(ppp).also { this.ipcp = it }
        IpcpUtils.sendIpcpConfigureRequest(ipcp)
        pump("IPCP", ipcp.restartTimer, { ipcp.state == Ordinals.OPENED && !ipcp.terminated }) { IpcpUtils.sendIpcpConfigureRequest(ipcp) }

        // From here on, readPackets hands IP frames straight to the connection.
        protocol = IP
        // A rejected or all-zero DNS address is returned as null.
        val dns = ipcp.config.dns.takeUnless { it.rejected || it.address.all { b -> b.toInt() == 0 } }?.address
        // Packets fit both this side's MRU and the one the server asked for (1500 when it did not).
        return Triple(ipcp.config.ipAddress.address, dns, minOf(lcp.options.mru, lcp.acked?.getMruOption()?.value ?: 1500))
    }

    /** Starts carrying packets from the VPN interface, then serves the call until it ends. */
    suspend fun serve() {
        // The data job starts only now, after negotiation has fixed the address and MTU.
        launch { launchJobData(this@ControlClient, this) }
        while (true) {
            // A failure held by PppClient ends the client before the next receive.
            ppp.failure?.let { kill(it, ppp.cause) }
            val packet = try {
                // Once readPackets has closed the channel with an IOException, receive throws it
                // and the call ends.
                incoming.receive()
            } catch (e: IOException) {
                kill(e.message ?: "The connection was lost", e)
            }
            handle(packet)
        }
    }

    // Handles frames until done() holds, resending when the timer expires; all of it within 20 s.
    private suspend fun pump(what: String, timer: RetryTimer?, done: () -> Boolean, retry: () -> Unit) {
        // One deadline covers the whole phase, however many retries happen.
        val end = System.currentTimeMillis() + 20000
        while (true) {
            ppp.failure?.let { kill(it, ppp.cause) }
            if (done()) return
            if (System.currentTimeMillis() > end) kill("$what timed out")
            // Waits no longer than the timer has left, within 1 to 1000 ms: 2500 ms left gives
            // 1000, 300 gives 300 and an expired timer gives 1.
            val wait = (timer?.remaining() ?: 1000).coerceIn(1, 1000)
            val packet = try {
                withTimeoutOrNull(wait) { incoming.receive() }
            } catch (e: IOException) {
                kill(e.message ?: "The connection was lost", e)
            }
            // A retry happens only after a wait with no packet and an expired timer; a received
            // packet is handled, then the loop checks again.
            if (packet != null) handle(packet) else if (timer != null && timer.remaining() == 0L) retry()
        }
    }

    private suspend fun authenticate(method: Int?) {
        if (method == null) return
        // Recorded so that, for PAP, handle treats an LCP Terminate-Request during this phase as
        // refused authentication.
        protocol = method
        val user = config.username.toByteArray()
        val password = config.password.toByteArray()
        // PAP Authenticate-Request data: a length byte and the user name, then a length byte and
        // the password.
        val body = byteArrayOf(user.size.toByte()) + user + byteArrayOf(password.size.toByte()) + password
        val timer = RetryTimer(3000)
        var tries = 0
        // The fourth call fails instead of sending, so at most three requests go out.
        val send = {
            if (tries++ == 3) {
                ppp.fail("Authentication timed out", null)
            } else {
                // Each request gets a new id, masked to one byte, so a late reply to an earlier
                // request is ignored.
                controlQueue.add(RawPacket(SessionOptions.PAP, 1, ++authId and 0xFF, body))
                timer.restart()
            }
        }
        send()
        // Ends on an Authenticate-Ack carrying the current id; a Nak or a terminate calls
        // ppp.fail, which pump turns into kill.
        pump("Authentication", timer, { authenticated }, send)
    }

    // Call-connected with the crypto binding: PAP derives no keys, so the inner key is zeros.
    private fun callConnected(ack: SstpMessage): SstpMessage {
        // When the ack has no binding request, a 36-byte zero array is used and SHA-1 is chosen.
        val request = ack.attribute(SstpMessage.CRYPTO_BINDING_REQUEST) ?: ByteArray(36)
        // Bit value 2 of byte 3 offers SHA-256, which is used whenever the server offers it.
        val sha256 = request[3].toInt() and 2 != 0
        val hmac = if (sha256) "HmacSHA256" else "HmacSHA1"
        // Attribute layout: byte 3 is the hash protocol, bytes 4–35 are the 32 bytes copied from
        // the request, 36–67 hold the certificate hash and 68–99 the compound MAC.
        val value = ByteArray(100)
        value[3] = if (sha256) 2 else 1
        request.copyInto(value, 4, 4, 36)
        // Hashes the server certificate's encoded form; a 20-byte SHA-1 hash leaves the rest of
        // that field zero.
        MessageDigest.getInstance(if (sha256) "SHA-256" else "SHA-1")
            .digest(socket.session.peerCertificates[0].encoded).copyInto(value, 36)
        val mac = Mac.getInstance(hmac)
        mac.init(SecretKeySpec(ByteArray(32), hmac))
        // The MAC key is derived from the seed string followed by the MAC length and the bytes 0
        // and 1.
        val cmk = mac.doFinal("SSTP inner method derived CMK".toByteArray() + byteArrayOf(mac.macLength.toByte(), 0, 1))
        mac.init(SecretKeySpec(cmk, hmac))
        val message = SstpMessage(SstpMessage.CALL_CONNECTED, listOf(SstpMessage.CRYPTO_BINDING to value))
        // value is the message's own attribute array, so the MAC is computed while bytes 68–99 are
        // still zero and is then written into the message that is returned.
        mac.doFinal(message.toBytes()).copyInto(value, 68)
        return message
    }

    private fun handle(packet: ByteBuffer) {
        // Bit 0 of byte 1 is the SSTP C bit that marks a control packet; malformed control packets
        // are dropped.
        if (packet.get(1).toInt() and 1 != 0) {
            control(SstpMessage.read(packet) ?: return)
            return
        }
        // Skips the 4-byte SSTP header; frames that are too short or lack 0xFF03 are dropped.
        val frame = packet.position(4).slice()
        if (frame.remaining() < 8 || frame.getShort(0) != 0xFF03.toShort()) return
        when (val kind = frame.getShort(2).toInt() and 0xFFFF) {
            // Code 5 at byte 4 is Terminate-Request; the frame still goes to lcp after the failure
            // is recorded.
            LCP -> {
                // The server answers a refused PAP request by ending the link.
                if (protocol == SessionOptions.PAP && !authenticated && frame.get(4).toInt() == 5) {
                    ppp.fail("Authentication failed", null)
                }
                lcp?.receive(frame, protocol.toShort())
            }
            IPCP -> ipcp?.let {
                // The handlers read the frame from payload, so it has to be set before any of them
                // runs.
                it.payload = frame
                // Byte 4 is the code: 1 to 4 are configure request, ack, nak and reject, and other
                // codes are ignored.
                when (frame.get(4).toInt()) {
                    1 -> IpcpUtils.receiveIpcpConfigureRequest(it)
                    2 -> IpcpUtils.receiveIpcpConfigureAck(it)
                    3 -> IpcpUtils.receiveIpcpConfigureNak(it)
                    4 -> IpcpUtils.receiveIpcpConfigureReject(it)
                }
            }
            // Only a reply to the latest request counts; code 2 is Ack and 3 is Nak.
            SessionOptions.PAP -> if ((frame.get(5).toInt() and 0xFF) == (authId and 0xFF)) {
                when (frame.get(4).toInt()) {
                    2 -> authenticated = true
                    3 -> ppp.fail("Authentication failed", null)
                }
            }
            // IP frames that reach here are dropped; they arrived before the IP phase or were too
            // short to pass on.
            IP -> {}
            // Any other protocol is rejected once LCP is open.
            else -> if (lcp?.isOpened() == true) {
                // Up to 1400 bytes of the rejected packet, from just after its protocol field,
                // follow the rejected protocol number. Code 8 is Protocol-Reject, always sent with
                // id 1.
                val info = ByteArray(minOf(frame.remaining() - 4, 1400)).also { frame.position(4).get(it) }
                controlQueue.add(RawPacket(LCP, 8, 1, byteArrayOf((kind shr 8).toByte(), kind.toByte()) + info))
            }
        }
    }

    private fun control(message: SstpMessage) {
        when (message.type) {
            // Stored so the first pump phase can finish and the crypto binding can read it.
            SstpMessage.CALL_CONNECT_ACK -> callAck = message
            SstpMessage.CALL_CONNECT_NAK -> ppp.fail("The server refused the SSTP call", null)
            SstpMessage.CALL_ABORT -> ppp.fail("The server aborted the call", null)
            SstpMessage.CALL_DISCONNECT -> {
                // The ack is queued before the failure ends the client.
                controlQueue.add(SstpMessage(SstpMessage.CALL_DISCONNECT_ACK, emptyList()))
                ppp.fail("The server disconnected", null)
            }
            // Keeps the server's echo requests answered for as long as the call runs.
            SstpMessage.ECHO_REQUEST -> controlQueue.add(SstpMessage(SstpMessage.ECHO_RESPONSE, emptyList()))
        }
    }

    // Reads SSTP packets; IP frames of an established connection go straight to the interface.
    private fun readPackets() {
        val input = DataInputStream(socket.inputStream.buffered())
        try {
            while (isActive) {
                val header = ByteArray(4).also { input.readFully(it) }
                // The length is the low 12 bits of bytes 2 and 3, so 05 DC gives 1500; a value
                // below 4 cannot even hold the header.
                val length = ((header[2].toInt() and 0x0F) shl 8) or (header[3].toInt() and 0xFF)
                if (length < 4) throw IOException("Received a malformed SSTP packet")
                val packet = header.copyOf(length)
                input.readFully(packet, 4, length - 4)
                // An IP data frame has 0x0021 at bytes 6 and 7, after the SSTP header and 0xFF03;
                // those 8 bytes are left out when it is passed on.
                if (protocol == IP && header[1].toInt() and 1 == 0 && length > 8 && packet[6].toInt() == 0 && packet[7].toInt() == 0x21) {
                    connection.writePacket(packet, 8, length - 8)
                } else {
                    // trySend fails only once the channel is closed.
                    incoming.trySend(ByteBuffer.wrap(packet))
                }
            }
        } catch (e: IOException) {
            // Closing with a cause makes a waiting receive, and any later one, throw it, which
            // pump and serve turn into kill.
            incoming.close(IOException("The server closed the connection", e))
        }
    }

    companion object {
        const val LCP = 0xC021
        const val IPCP = 0x8021
        const val IP = 0x0021
    }
}
