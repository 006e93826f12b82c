/*
 * Represents LCP packets as objects. ControlUnit binds PppPacket to protocol 0xC021 and turns a
 * parse error into InvalidUnitException. The configure kinds carry an option list, and
 * ProtocolReject carries the rejected protocol and data. A unit to be sent must be prepared, so
 * its length field matches its body, before writeTo runs.
 */
package lcp

import java.nio.ByteBuffer

import protocol.PppPacket
import protocol.readOptions
import protocol.replaceKind
import session.InvalidUnitException

/** An LCP packet. read parses a received frame and throws when it is not a valid unit. */
abstract class ControlUnit(code: Int) : PppPacket(0xC021, code) {
    @Throws(InvalidUnitException::class)
    fun read(frame: ByteBuffer) {
        // parse leaves the frame's position untouched and returns a message on failure, which
        // becomes the exception text.
        parse(frame)?.let { throw InvalidUnitException(it) }
    }
}

/** Configure-Request, -Ack, -Nak and -Reject: a list of options. */
abstract class LcpConfigureFrame(code: Int) : ControlUnit(code) {
    @JvmField
    var options: MutableList<LcpOption> = ArrayList()

    fun setOptions(list: List<LcpOption>) {
        // Copies the list, so later changes to the caller's list do not reach this unit.
        options = ArrayList(list)
    }

    /**
     * Takes the first MRU option; a unit that holds none yields null.
     */
    fun getMruOption() = options.firstOrNull { it is MruOption } as MruOption?

    fun setMruOption(option: MruOption?) = options.replaceKind(MruOption::class.java, option)

    fun getAuthOption() = options.firstOrNull { it is AuthOption } as AuthOption?

    fun setAuthOption(option: AuthOption?) = options.replaceKind(AuthOption::class.java, option)

    /** Sets the length from the options before the unit is queued. */
    fun prepare() {
        // Four header bytes plus each option's full length: an MRU option (4) and a PAP auth
        // option (4) give 12. writeTo sends whatever length holds, so skipping this after changing
        // options puts the old length on the wire.
        length = 4 + options.sumOf { it.length() }
    }

    override fun writeBody(buffer: ByteBuffer) = options.forEach { it.writeTo(buffer) }

    override fun readBody(body: ByteBuffer): String? {
        // On a malformed option list, options keeps its old value and the error message is
        // returned instead.
        options = readOptions(body, LcpOption::of) ?: return "An option's length is wrong"
        return null
    }
}

class LcpConfigureRequest : LcpConfigureFrame(1)

class LcpConfigureAck : LcpConfigureFrame(2)

class LcpConfigureNak : LcpConfigureFrame(3)

class LcpConfigureReject : LcpConfigureFrame(4)

/** Protocol-Reject: the rejected protocol and the start of the rejected packet. */
class ProtocolReject : ControlUnit(8) {
    @JvmField
    var rejectedProtocol: Short = 0
    @JvmField
    var rejectedInfo = ByteArray(0)

    fun prepare() {
        // Code, id, length and the rejected protocol take six bytes before the rejected data.
        length = 6 + rejectedInfo.size
    }

    override fun writeBody(buffer: ByteBuffer) {
        buffer.putShort(rejectedProtocol)
        buffer.put(rejectedInfo)
    }

    override fun readBody(body: ByteBuffer): String? {
        // Everything after the two protocol bytes, even nothing, is kept as the rejected
        // information.
        if (body.remaining() < 2) return "No rejected protocol"
        rejectedProtocol = body.short
        rejectedInfo = ByteArray(body.remaining()).also { body.get(it) }
        return null
    }
}
