/*
 * Wraps each packet from the channel in an eight-byte header and sends it through the client's
 * output. It stops when the channel closes or the client stops.
 */
package vpn.control

import java.nio.ByteBuffer

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive

/** Sends each packet read from the VPN interface to the server as a PPP IP frame. */
suspend fun launchJobDataEmitter(controlClient: ControlClient, sync: Channel<ByteBuffer>) {
    val frame = ByteBuffer.allocate(controlClient.settings().bufferSize + 8)
    while (controlClient.isActive) {
        val packet = sync.receiveCatching().getOrNull() ?: break
        if (!packet.hasRemaining()) continue
        frame.clear()
        frame.putShort(4096.toShort())
        // The length includes the header, so a 100-byte packet gives 108. The frame holds at most
        // bufferSize packet bytes.
        frame.putShort((packet.remaining() + 8).toShort())
        frame.putShort(0xFF03.toShort())
        frame.putShort(0x0021)
        frame.put(packet)
        frame.flip()
        controlClient.output().send(frame)
    }
}
