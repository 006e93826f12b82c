/*
 * Feeds hand-built IPCP frames to IpcpUtils' handlers through an IpcpSession whose PppClient
 * queues every sent frame. It checks the replies, session.state, the restart counter and the
 * failure text. States run as in the LCP tests: 1 request-sent, 2 ack-received, 3 ack-sent, 4
 * opened.
 */
package negotiation

import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue

import client.PppClient
import ipcp.ConfigureAck
import ipcp.ConfigureNak
import ipcp.ConfigureReject
import ipcp.ConfigureRequest
import ipcp.DnsOption
import ipcp.IpAddressOption
import ipcp.IpcpFrame
import ipcp.IpcpOption
import ipcp.UnsupportedOption
import net.mitatro.util.IpcpUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The IPCP rules of IpcpUtils' handlers, on a client whose sent frames stay in a queue. */
class IpcpSessionTest {
    private val queue = LinkedBlockingQueue<Any>()
    private val ppp = PppClient(queue)
    private val session = IpcpSession(ppp)
    /**
     * Both addresses come back in the naks, acks and requests below, and are compared byte by
     * byte.
     */
    private val assigned = byteArrayOf(192.toByte(), 168.toByte(), 30, 10)
    private val dns = byteArrayOf(192.toByte(), 168.toByte(), 30, 1)

    private fun receive(frame: IpcpFrame, id: Int, vararg options: IpcpOption, handler: (IpcpSession) -> Unit) {
        frame.id = id
        frame.options = options.toMutableList()
        // write encodes the frame before writeTo copies it into the payload. The flip makes that
        // payload readable from its start.
        frame.write()
        session.payload = ByteBuffer.allocate(1500).also { frame.writeTo(it) }.flip()
        handler(session)
    }

    private fun sent(): Any? = queue.poll()

    @Test
    fun nakedAddressesAreRequestedAgainUntilAcked() {
        IpcpUtils.sendIpcpConfigureRequest(session)
        val first = sent() as ConfigureRequest
        // The first request carries an all-zero address option.
        assertArrayEquals(ByteArray(4), first.getIpAddressOption()!!.address)

        // A stale nak is dropped; the one answering the request sets both addresses.
        receive(ConfigureNak(), 5, IpAddressOption(assigned)) { IpcpUtils.receiveIpcpConfigureNak(it) }
        // Nak id 5 does not answer request 1, so nothing is sent.
        assertNull(sent())
        // Setting ack-received first shows the nak's fallback to request-sent (1).
        session.state = 2
        receive(ConfigureNak(), 1, IpAddressOption(assigned), DnsOption(dns)) { IpcpUtils.receiveIpcpConfigureNak(it) }
        val second = sent() as ConfigureRequest
        assertEquals(2, second.id)
        assertArrayEquals(assigned, second.getIpAddressOption()!!.address)
        assertArrayEquals(dns, second.getDnsOption()!!.address)
        assertEquals(1, session.state)

        receive(ConfigureAck(), 2, IpAddressOption(assigned), DnsOption(dns)) { IpcpUtils.receiveIpcpConfigureAck(it) }
        assertEquals(2, session.state)
        // The matching ack moves the session to ack-received and restores the restart counter to
        // 10.
        assertEquals(10, session.restartCounter.remaining)
        // The peer's own request is acked with its id. From ack-received (2) this opens the
        // session (4).
        receive(ConfigureRequest(), 3, IpAddressOption(dns)) { IpcpUtils.receiveIpcpConfigureRequest(it) }
        assertEquals(3, (sent() as ConfigureAck).id)
        assertEquals(4, session.state)

        // A nak once opened ends the session.
        receive(ConfigureNak(), 2, DnsOption(dns)) { IpcpUtils.receiveIpcpConfigureNak(it) }
        assertTrue(session.terminated)
        assertEquals("Received an invalid unit: receiveIpcpConfigureNak", ppp.failure)
    }

    @Test
    fun unsupportedOptionsAreRejectedAlone() {
        // From ack-sent (3), a request holding an unsupported option is rejected with that option
        // alone. State falls back to request-sent (1).
        session.state = 3
        receive(ConfigureRequest(), 4, IpAddressOption(dns), UnsupportedOption(2, byteArrayOf(0, 0x2d, 15, 1))) {
            IpcpUtils.receiveIpcpConfigureRequest(it)
        }
        val reject = sent() as ConfigureReject
        assertEquals(4, reject.id)
        assertEquals(listOf(2), reject.options.map { it.type })
        assertEquals(1, session.state)
    }

    @Test
    fun rejectedDnsIsDroppedButARejectedAddressEnds() {
        IpcpUtils.sendIpcpConfigureRequest(session)
        sent()
        // A rejected DNS option is marked rejected and left out of the next request, and the
        // session goes on.
        receive(ConfigureReject(), 1, DnsOption(ByteArray(4))) { IpcpUtils.receiveIpcpConfigureReject(it) }
        assertTrue(session.config.dns.rejected)
        assertNull((sent() as ConfigureRequest).getDnsOption())

        // Rejecting the address option ends the session instead, and the failure names its type.
        receive(ConfigureReject(), 2, IpAddressOption(ByteArray(4))) { IpcpUtils.receiveIpcpConfigureReject(it) }
        assertTrue(session.terminated)
        assertEquals("IPCP option 3 was rejected", ppp.failure)
    }

    @Test
    fun exhaustedCounterEndsTheSession() {
        // Ten requests spend the counter. The eleventh ends the session without sending, so only
        // 10 frames are queued.
        repeat(10) { IpcpUtils.sendIpcpConfigureRequest(session) }
        assertFalse(session.terminated)
        IpcpUtils.sendIpcpConfigureRequest(session)
        assertEquals(10, queue.size)
        assertTrue(session.terminated)
        assertEquals("The counter was exhausted: sendIpcpConfigureRequest", ppp.failure)
    }
}
