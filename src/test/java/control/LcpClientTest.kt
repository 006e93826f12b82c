/*
 * Feeds hand-built LCP frames to ProtocolHelper's handlers through an LcpClient. Its PppClient
 * puts every sent unit into a queue, so each test can check both the reply and the state, counter
 * and failure the handler leaves. States follow the tests' own comments: 1 request-sent, 2
 * ack-received, 3 ack-sent, 4 opened. Handlers read the frame from lcp.received, so each frame is
 * written into a buffer and flipped first.
 */
package control

import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue

import app.core.ProtocolHelper
import client.PppClient
import lcp.AuthOption
import lcp.LcpConfigureAck
import lcp.LcpConfigureFrame
import lcp.LcpConfigureNak
import lcp.LcpConfigureReject
import lcp.LcpConfigureRequest
import lcp.MruOption
import lcp.ProtocolReject
import lcp.UnknownOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import protocol.PayloadUnit

/** The LCP rules of ProtocolHelper's handlers, on a client whose sent units stay in a queue. */
class LcpClientTest {
    private val queue = LinkedBlockingQueue<Any>()
    private val ppp = PppClient(queue)
    private val lcp = LcpClient(ppp)

    private fun receive(unit: PayloadUnit, handler: (LcpClient) -> Unit) {
        // flip sets the limit to the bytes written and the position to 0, so the handler reads the
        // frame from its start.
        lcp.received = ByteBuffer.allocate(1500).also { unit.writeTo(it) }.flip()
        handler(lcp)
    }

    /**
     * prepare runs last, after id and options are set, so the unit is prepared from those values.
     */
    private fun <T : LcpConfigureFrame> unit(frame: T, id: Int, vararg options: lcp.LcpOption) = frame.apply {
        this.id = id
        this.options = options.toMutableList()
        prepare()
    }

    /**
     * poll returns null when nothing is queued, and it takes the oldest unit first.
     */
    private fun sent(): Any? = queue.poll()

    @Test
    fun peerRequestsAreRejectedNakedOrAcked() {
        // Unknown options are rejected alone, and ack-sent falls back to request-sent.
        lcp.state = 3
        // Option 5 is one the handler does not know. The reject carries it alone, leaving out the
        // acceptable MRU, and ack-sent (3) falls back to request-sent (1).
        receive(unit(LcpConfigureRequest(), 7, MruOption(1400), UnknownOption(5, byteArrayOf(1, 2, 3, 4)))) { ProtocolHelper.onConfigureRequest(it) }
        val reject = sent() as LcpConfigureReject
        assertEquals(7, reject.id)
        assertEquals(listOf(5), reject.options.map { it.type })
        assertEquals(1, lcp.state)

        // An auth method other than PAP is naked with PAP; the accepted MRU is left out.
        receive(unit(LcpConfigureRequest(), 8, MruOption(1400), AuthOption(0xC223, byteArrayOf(0x81.toByte())))) { ProtocolHelper.onConfigureRequest(it) }
        val nak = sent() as LcpConfigureNak
        assertEquals(8, nak.id)
        assertNull(nak.getMruOption())
        assertEquals(0xC023, nak.getAuthOption()!!.protocol)
        // The nak offers the protocol the handler accepts in place of the peer's, and state stays
        // 1.
        assertEquals(1, lcp.state)

        // An acceptable request is acked: request-sent becomes ack-sent, ack-received opened.
        val good = unit(LcpConfigureRequest(), 9, MruOption(1400), AuthOption(0xC023))
        receive(good) { ProtocolHelper.onConfigureRequest(it) }
        assertEquals(9, (sent() as LcpConfigureAck).id)
        // Acking from request-sent gives ack-sent: 1 becomes 3.
        assertEquals(3, lcp.state)
        // Starting from ack-received (2), the same request opens the link (4) and keeps the acked
        // request.
        lcp.state = 2
        receive(good) { ProtocolHelper.onConfigureRequest(it) }
        assertEquals(4, lcp.state)
        assertEquals(0xC023, lcp.acked!!.getAuthOption()!!.protocol)
        assertTrue(lcp.isOpened())

        // Once opened, a new request is an error that aborts.
        sent()
        receive(good) { ProtocolHelper.onConfigureRequest(it) }
        assertTrue(lcp.aborted)
        assertEquals("Received an invalid unit: receiveLcpConfigureRequest", ppp.failure)
    }

    @Test
    fun repliesMustAnswerTheLastRequest() {
        ProtocolHelper.sendConfigureRequest(lcp)
        val request = sent() as LcpConfigureRequest
        // The first request gets id 1 and an MRU of 1500 with no auth option. Each request spends
        // one count, so 9 are left.
        assertEquals(1, request.id)
        assertEquals(1500, request.getMruOption()!!.value)
        assertNull(request.getAuthOption())
        assertEquals(9, lcp.counter.count)

        // An ack with id 2 does not answer request 1 and is ignored, so state stays 1.
        receive(unit(LcpConfigureAck(), 2)) { ProtocolHelper.onConfigureAck(it) }
        assertEquals(1, lcp.state)
        receive(unit(LcpConfigureAck(), 1)) { ProtocolHelper.onConfigureAck(it) }
        assertEquals(2, lcp.state)
        // The matching ack moves state to 2 and restores the counter to 10.
        assertEquals(10, lcp.counter.count)

        // A nak's MRU goes into the next request, and ack-received falls back to request-sent.
        receive(unit(LcpConfigureNak(), 1, MruOption(1400))) { ProtocolHelper.onConfigureNak(it) }
        val retry = sent() as LcpConfigureRequest
        // The retry's id goes up from 1 to 2.
        assertEquals(2, retry.id)
        assertEquals(1400, retry.getMruOption()!!.value)
        assertEquals(1, lcp.state)
        assertNull(ppp.failure)
    }

    @Test
    fun rejectedOptionsAreLeftOutAndMruBelow1500Aborts() {
        // The reject names both MRU and auth. After it, MRU is marked rejected and the retry
        // leaves both options out.
        lcp.options.authOptions.rejected = false
        ProtocolHelper.sendConfigureRequest(lcp)
        sent()
        receive(unit(LcpConfigureReject(), 1, MruOption(1500), AuthOption(0xC023))) { ProtocolHelper.onConfigureReject(it) }
        assertTrue(lcp.options.mruOptions.rejected)
        val retry = sent() as LcpConfigureRequest
        assertNull(retry.getMruOption())
        assertNull(retry.getAuthOption())

        // With mruLimit at 1400, rejecting the MRU aborts the link, and the failure names the
        // option's type.
        lcp.options.mruLimit = 1400
        receive(unit(LcpConfigureReject(), 2, MruOption(1400))) { ProtocolHelper.onConfigureReject(it) }
        assertTrue(lcp.aborted)
        assertEquals("LCP option 1 was rejected", ppp.failure)
    }

    @Test
    fun exhaustedCounterMalformedUnitsAndProtocolRejectsAbort() {
        // Ten requests spend the counter. The eleventh aborts without sending, so only 10 units
        // are queued.
        repeat(10) { ProtocolHelper.sendConfigureRequest(lcp) }
        assertFalse(lcp.aborted)
        ProtocolHelper.sendConfigureRequest(lcp)
        assertEquals(10, queue.size)
        assertTrue(lcp.aborted)
        assertEquals("The counter was exhausted: sendLcpConfigureRequest", ppp.failure)

        val other = LcpClient(PppClient(queue))
        val reject = ProtocolReject().apply { rejectedProtocol = 0x8057.toShort(); prepare() }
        other.received = ByteBuffer.allocate(64).also { reject.writeTo(it) }.flip()
        // A protocol reject aborts only when its rejected protocol equals the one passed in. Here
        // 0x8021 differs from 0x8057 and is ignored.
        ProtocolHelper.onProtocolReject(other, 0x8021.toShort())
        assertFalse(other.aborted)
        ProtocolHelper.onProtocolReject(other, 0x8057.toShort())
        assertTrue(other.aborted)

        val third = LcpClient(PppClient(queue))
        // These bytes do not read as a valid ack, so the handler aborts. The failure is read
        // through third.bridge.
        third.received = ByteBuffer.wrap(byteArrayOf(-1, 3, 0xC0.toByte(), 0x21, 2, 1, 0, 9, 1, 4))
        ProtocolHelper.onConfigureAck(third)
        assertTrue(third.aborted)
        assertEquals("Received an invalid unit: LcpConfigureAck", third.bridge.failure)
    }
}
