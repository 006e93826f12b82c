/*
 * Models PPP configuration options as type, length and data, and writes them in that order.
 * LcpOption.of turns a parsed option back into the matching subclass, so received and sent options
 * are the same kinds of object.
 */
package lcp

import java.nio.ByteBuffer

/** A PPP configuration option: type, length and data. */
abstract class BaseOption(@JvmField val type: Int) {
    abstract fun data(): ByteArray

    /**
     * Two header bytes, type and length, plus the data, so an MRU option is 4 bytes long.
     */
    fun length() = 2 + data().size

    fun writeTo(buffer: ByteBuffer) {
        buffer.put(type.toByte())
        buffer.put(length().toByte())
        buffer.put(data())
    }
}

/** An LCP option; any type but a well-formed MRU or authentication protocol reads as unknown. */
abstract class LcpOption(type: Int) : BaseOption(type) {
    companion object {
        @JvmStatic
        fun of(type: Int, data: ByteArray): LcpOption = when {
            // Only an exact two-byte value counts as an MRU and it is read unsigned, so data 05 DC
            // gives MruOption(1500); any other size falls through to UnknownOption.
            type == 1 && data.size == 2 -> MruOption(ByteBuffer.wrap(data).short.toInt() and 0xFFFF)
            // The first two bytes are the protocol; the rest is kept in extra, so writing the
            // option reproduces it.
            type == 3 && data.size >= 2 -> AuthOption(ByteBuffer.wrap(data).short.toInt() and 0xFFFF, data.copyOfRange(2, data.size))
            else -> UnknownOption(type, data)
        }
    }
}

class MruOption(@JvmField val value: Int) : LcpOption(1) {
    override fun data() = ByteBuffer.allocate(2).putShort(value.toShort()).array()
}

/** The authentication protocol (PAP 0xC023, CHAP 0xC223) and its data (the CHAP algorithm). */
class AuthOption(@JvmField val protocol: Int, @JvmField val extra: ByteArray = ByteArray(0)) : LcpOption(3) {
    override fun data(): ByteArray = ByteBuffer.allocate(2 + extra.size).putShort(protocol.toShort()).put(extra).array()
}

/**
 * Keeps the received bytes as they are, so writing the option reproduces its data unchanged.
 */
class UnknownOption(type: Int, private val raw: ByteArray) : LcpOption(type) {
    override fun data() = raw
}
