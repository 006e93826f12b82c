/*
 * Defines the units that are written to the connection and how PPP packets are laid out.
 * FramedUnit writes a whole SSTP packet, while PayloadUnit writes only a PPP frame for a data
 * packet. PppPacket implements the common PPP layout: address and control 0xFF03, protocol, code,
 * id, length and body. Subclasses supply writeBody and readBody, and readOptions and replaceKind
 * handle the option lists of configure packets.
 */
package protocol

import java.nio.ByteBuffer

/** A unit that writes a whole SSTP packet, header included (the SSTP control messages). */
abstract class FramedUnit {
    abstract fun writeTo(buffer: ByteBuffer)
}

/**
 * A PPP frame carried in an SSTP data packet. launchJobControl writes the SSTP header; the unit
 * writes the address and control bytes, its protocol and a packet of [payloadLength] bytes.
 */
abstract class PayloadUnit {
    abstract fun payloadLength(): Int
    abstract fun writeTo(buffer: ByteBuffer)
}

/** A PPP packet of [protocol] with code, id, length and a body, as LCP, IPCP and PAP use. */
abstract class PppPacket(@JvmField val protocol: Int, @JvmField val code: Int) : PayloadUnit() {
    @JvmField
    var id = 0
    /**
     * Counts code, id, length and body, but not the four address, control and protocol bytes; an
     * empty body gives 4.
     */
    @JvmField
    var length = 4

    /**
     * The frame written is therefore payloadLength() + 4 bytes, the extra four being 0xFF03 and
     * the protocol.
     */
    override fun payloadLength() = length

    override fun writeTo(buffer: ByteBuffer) {
        buffer.putShort(0xFF03.toShort())
        buffer.putShort(protocol.toShort())
        buffer.put(code.toByte())
        buffer.put(id.toByte())
        buffer.putShort(length.toShort())
        writeBody(buffer)
    }

    protected abstract fun writeBody(buffer: ByteBuffer)

    /** Reads the body; returns what is wrong with it, or null. */
    protected abstract fun readBody(body: ByteBuffer): String?

    /**
     * Reads the frame at the buffer's position (from the address byte on) and leaves the buffer
     * as it was. Returns what is wrong with the frame, or null when it was read.
     */
    protected fun parse(frame: ByteBuffer): String? {
        val b = frame.duplicate()
        // Four bytes of address, control and protocol plus the four-byte packet header are the
        // least a frame can hold.
        if (b.remaining() < 8) return "The frame is too short"
        // The protocol is read unsigned, so a value such as 0xC021 compares equal to the Int
        // field.
        if (b.short != 0xFF03.toShort() || (b.short.toInt() and 0xFFFF) != protocol) return "The frame is not of protocol $protocol"
        if (b.get().toInt() != code) return "The code is not $code"
        // id and length are stored even when a later check fails.
        id = b.get().toInt() and 0xFF
        length = b.short.toInt() and 0xFFFF
        // A length below the header size or beyond the data that follows is rejected. For a
        // 20-byte frame with length 10, 12 bytes follow the prefix and 6 of them form the body.
        if (length < 4 || length - 4 > b.remaining()) return "The length $length does not fit the frame"
        // Limiting to the declared length keeps any padding after the packet away from readBody,
        // and slice makes the body start at position 0.
        b.limit(b.position() + length - 4)
        return readBody(b.slice())
    }
}

/** A PPP packet whose body is given as bytes (PAP, echo replies, terminate acks, rejects). */
class RawPacket(protocol: Int, code: Int, id: Int, private val body: ByteArray) : PppPacket(protocol, code) {
    init {
        // The length always matches the body, so a RawPacket needs no separate prepare step before
        // it is written.
        this.id = id
        length = 4 + body.size
    }

    override fun writeBody(buffer: ByteBuffer) {
        buffer.put(body)
    }

    /**
     * The body is not interpreted, so any frame that passed parse's checks is accepted.
     */
    override fun readBody(body: ByteBuffer): String? = null
}

/** Reads the options of a configure packet body; null when an option's length is wrong. */
fun <O> readOptions(body: ByteBuffer, make: (Int, ByteArray) -> O): MutableList<O>? {
    val list = ArrayList<O>()
    // An empty body yields an empty list.
    while (body.hasRemaining()) {
        // A single leftover byte cannot hold both a type and a length, so the list is malformed.
        if (body.remaining() < 2) return null
        val type = body.get().toInt() and 0xFF
        val length = body.get().toInt() and 0xFF
        // The length covers the 2-byte header, so bytes 01 04 05 DC give type 1 with data 05 DC. A
        // length of 0 or 1, or one that runs past the end, fails the whole list.
        if (length < 2 || length - 2 > body.remaining()) return null
        val data = ByteArray(length - 2)
        body.get(data)
        list.add(make(type, data))
    }
    return list
}

/** Puts [option] in place of the list's option of [kind]: null removes it, a new one goes last. */
fun <T> MutableList<T>.replaceKind(kind: Class<out T>, option: T?) {
    // Only the first element of the kind is affected; any further ones stay as they are.
    val index = indexOfFirst { kind.isInstance(it) }
    when {
        option == null -> if (index >= 0) removeAt(index)
        index >= 0 -> this[index] = option
        else -> add(option)
    }
}
