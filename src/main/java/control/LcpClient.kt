/*
 * Holds the LCP negotiation state for one PppClient and dispatches each received LCP frame by its
 * code. Configure handling lives in ProtocolHelper, which reads and writes these fields. Echo and
 * terminate requests are answered directly onto the client's outgoing queue.
 */
package control

import java.nio.ByteBuffer

import app.core.ProtocolHelper
import client.PppClient
import lcp.LcpConfigureRequest
import protocol.RawPacket
import support.Ordinals

/** The LCP negotiation of [bridge]; the handlers in ProtocolHelper drive it. */
class LcpClient(@JvmField val bridge: PppClient) {
    @JvmField
    var state = Ordinals.REQUEST_SENT
    /**
     * The counter allows 10 consumes, and the timer below expires 3000 ms after each restart.
     */
    @JvmField
    val counter = RetryCounter(10)
    @JvmField
    val options = bridge.clientOptions
    /** The received frame the handlers read. */
    @JvmField
    var received: ByteBuffer = ByteBuffer.allocate(0)
    @JvmField
    var currentId = 0
    @JvmField
    var lastId = 0
    @JvmField
    val timer = RetryTimer(3000)
    @JvmField
    var aborted = false
    /** The peer's request this side acked last: its MRU and authentication method hold. */
    @JvmField
    var acked: LcpConfigureRequest? = null

    fun abort() {
        aborted = true
    }

    /** Called right after the ack of the peer's request in [received]. */
    fun changeState(next: Int) {
        // Re-reads the request from received, so this must run before another frame replaces it.
        acked = LcpConfigureRequest().also { it.read(received) }
        state = next
    }

    fun isOpened() = state == Ordinals.OPENED && !aborted

    /**
     * Hands a received LCP frame to its handler; [protocol] is the one in use, which a
     * Protocol-Reject may name. Echo and terminate requests are answered here.
     */
    fun receive(frame: ByteBuffer, protocol: Short) {
        received = frame
        // The LCP code and identifier sit 4 and 5 bytes past the position. Absolute gets leave the
        // position unchanged for the handlers.
        val code = frame.get(frame.position() + 4).toInt()
        // The id is masked to 0..255, so a byte of 0xFF reads as 255 rather than -1.
        val id = frame.get(frame.position() + 5).toInt() and 0xFF
        when (code) {
            1 -> ProtocolHelper.onConfigureRequest(this)
            2 -> ProtocolHelper.onConfigureAck(this)
            3 -> ProtocolHelper.onConfigureNak(this)
            4 -> ProtocolHelper.onConfigureReject(this)
            5 -> {
                // A Terminate-Request (5) gets a Terminate-Ack (6) with the same id before the
                // connection is failed.
                bridge.outgoing.add(RawPacket(0xC021, 6, id, ByteArray(0)))
                bridge.fail("The server terminated the connection", null)
            }
            8 -> ProtocolHelper.onProtocolReject(this, protocol)
            9 -> {
                // Echo-Reply: magic number 0 (none was negotiated), then the request's data.
                val length = frame.getShort(frame.position() + 6).toInt() and 0xFFFF
                // The data is the LCP length minus 8 bytes of header and magic number, clipped to
                // what the frame holds. A length of 20 gives 12 bytes, or 4 if only 16 bytes
                // remain.
                val data = ByteArray((length - 8).coerceIn(0, frame.remaining() - 12))
                frame.duplicate().position(frame.position() + 12).get(data)
                bridge.outgoing.add(RawPacket(0xC021, 10, id, ByteArray(4) + data))
            }
        }
    }
}
