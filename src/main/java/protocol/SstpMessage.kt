/*
 * Builds, writes and parses SSTP control messages. Each has an 8-byte header (version, C bit,
 * length, message type, attribute count) followed by attributes made of a reserved byte, an id, a
 * two-byte length and a value. ControlClient builds outgoing messages and parses received ones
 * with read.
 */
package protocol

import java.nio.ByteBuffer

/** An SSTP control message (version 1.0, C bit set): message type and attributes (id, value). */
class SstpMessage(@JvmField val type: Int, @JvmField val attributes: List<Pair<Int, ByteArray>>) : FramedUnit() {

    /**
     * Each attribute's length counts its own 4-byte header, so a call-connect request with one
     * 2-byte attribute is 8 + 6 = 14 bytes.
     */
    fun length() = 8 + attributes.sumOf { 4 + it.second.size }

    override fun writeTo(buffer: ByteBuffer) {
        // Byte 1 set to 1 is the C bit that ControlClient.handle tests to tell control packets
        // from data.
        buffer.put(0x10)
        buffer.put(1)
        buffer.putShort(length().toShort())
        buffer.putShort(type.toShort())
        buffer.putShort(attributes.size.toShort())
        for ((id, value) in attributes) {
            buffer.put(0)
            buffer.put(id.toByte())
            buffer.putShort((4 + value.size).toShort())
            buffer.put(value)
        }
    }

    /**
     * Allocates exactly length() bytes, so writeTo fills the array with nothing left over.
     */
    fun toBytes(): ByteArray = ByteBuffer.allocate(length()).also { writeTo(it) }.array()

    fun attribute(id: Int): ByteArray? = attributes.firstOrNull { it.first == id }?.second

    companion object {
        const val CALL_CONNECT_REQUEST = 1
        const val CALL_CONNECT_ACK = 2
        const val CALL_CONNECT_NAK = 3
        const val CALL_CONNECTED = 4
        const val CALL_ABORT = 5
        const val CALL_DISCONNECT = 6
        const val CALL_DISCONNECT_ACK = 7
        const val ECHO_REQUEST = 8
        const val ECHO_RESPONSE = 9
        const val ENCAPSULATED_PROTOCOL = 1
        const val CRYPTO_BINDING = 3
        const val CRYPTO_BINDING_REQUEST = 4

        /** Reads a control packet (header included); null when it is malformed. */
        @JvmStatic
        fun read(packet: ByteBuffer): SstpMessage? {
            // Works on a duplicate, so the caller's buffer position does not move.
            val b = packet.duplicate()
            if (b.remaining() < 8) return null
            // Skips version, C bit and length to reach the message type.
            b.position(b.position() + 4)
            val type = b.short.toInt()
            val count = b.short.toInt()
            val attributes = ArrayList<Pair<Int, ByteArray>>()
            repeat(count) {
                // Every counted attribute must fit; a short or truncated one makes the whole
                // result null rather than a partial message. Bytes after the last counted
                // attribute are ignored.
                if (b.remaining() < 4) return null
                b.get()
                val id = b.get().toInt()
                val length = b.short.toInt() and 0xFFFF
                // The length includes the 4-byte attribute header, so a value below 4, or one that
                // runs past the buffer, is malformed.
                if (length < 4 || length - 4 > b.remaining()) return null
                attributes.add(id to ByteArray(length - 4).also { b.get(it) })
            }
            return SstpMessage(type, attributes)
        }
    }
}
