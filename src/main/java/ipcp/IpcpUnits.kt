/*
 * Models IPCP options and frames on top of BaseOption and PppPacket. Received frames are parsed by
 * read, which turns each option into a typed object through IpcpOption.of. Outgoing frames get
 * their options set, then write fixes the length before the body is written option by option.
 */
package ipcp

import java.nio.ByteBuffer

import errors.MalformedFrameException
import lcp.BaseOption
import protocol.PppPacket
import protocol.readOptions
import protocol.replaceKind

/** An IPCP option; any type but a 4-byte IP address (3) or primary DNS (129) is unsupported. */
abstract class IpcpOption(type: Int) : BaseOption(type) {
    companion object {
        @JvmStatic
        fun of(type: Int, data: ByteArray): IpcpOption = when {
            type == 3 && data.size == 4 -> IpAddressOption(data)
            type == 129 && data.size == 4 -> DnsOption(data)
            else -> UnsupportedOption(type, data)
        }
    }
}

/** An option whose value is an IPv4 address. */
abstract class OptionValue(type: Int, @JvmField val address: ByteArray) : IpcpOption(type) {
    override fun data() = address
}

class IpAddressOption(address: ByteArray) : OptionValue(3, address)

class DnsOption(address: ByteArray) : OptionValue(129, address)

class UnsupportedOption(type: Int, private val raw: ByteArray) : IpcpOption(type) {
    override fun data() = raw
}

/** An IPCP Configure-Request, -Ack, -Nak or -Reject. */
abstract class IpcpFrame(code: Int) : PppPacket(0x8021, code) {
    @JvmField
    var options: MutableList<IpcpOption> = ArrayList()

    @Throws(MalformedFrameException::class)
    fun read(frame: ByteBuffer) {
        // parse yields an error message or null, and any message becomes a
        // MalformedFrameException.
        parse(frame)?.let { throw MalformedFrameException(it) }
    }

    fun setOptions(list: List<IpcpOption>) {
        // Copies the list, so later changes to the caller's list do not reach the frame.
        options = ArrayList(list)
    }

    fun getIpAddressOption() = options.firstOrNull { it is IpAddressOption } as IpAddressOption?

    fun setIpAddressOption(option: IpAddressOption?) = options.replaceKind(IpAddressOption::class.java, option)

    fun getDnsOption() = options.firstOrNull { it is DnsOption } as DnsOption?

    fun setDnsOption(option: DnsOption?) = options.replaceKind(DnsOption::class.java, option)

    /** Sets the length from the options before the frame is queued. */
    fun write() {
        // The 4 covers the code, identifier and length fields, so options of lengths 6 and 6 give
        // 16.
        length = 4 + options.sumOf { it.length() }
    }

    override fun writeBody(buffer: ByteBuffer) = options.forEach { it.writeTo(buffer) }

    override fun readBody(body: ByteBuffer): String? {
        // A null from readOptions means a bad option length, and the frame's old options are kept.
        options = readOptions(body, IpcpOption::of) ?: return "An option's length is wrong"
        return null
    }
}

class ConfigureRequest : IpcpFrame(1)

class ConfigureAck : IpcpFrame(2)

class ConfigureNak : IpcpFrame(3)

class ConfigureReject : IpcpFrame(4)
