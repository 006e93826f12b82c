/*
 * Holds the state of one IPCP negotiation: the current state, the restart counter and timer, the
 * addresses asked for and the last received frame. ControlClient stores each received IPCP frame
 * in payload and then calls the matching IpcpUtils handler, which reads and updates this object.
 * The negotiation counts as done when state is OPENED and terminated is still false.
 */
package negotiation

import java.nio.ByteBuffer

import client.PppClient
import control.RetryTimer
import ipcp.DnsOption
import ipcp.IpAddressOption
import ipcp.OptionValue
import support.Ordinals

/** How many more IPCP configure requests may go out. */
class RestartCounter(@JvmField val max: Int) {
    @JvmField
    var remaining = max

    /**
     * Also true once remaining has gone below zero, because decrement does not stop at zero.
     */
    fun isExhausted() = remaining <= 0

    fun decrement() {
        remaining--
    }
}

/** One address this side asks for (0.0.0.0 until the peer names one), unless the peer rejected it. */
class AddressSlot(private val make: (ByteArray) -> OptionValue) {
    @JvmField
    var address = ByteArray(4)
    @JvmField
    var rejected = false

    fun update(option: OptionValue) {
        // Copies the bytes, so later changes to the option's array leave the stored address alone.
        address = option.address.copyOf()
    }

    /**
     * Builds a new option from the current address on every call, so a request always carries the
     * latest value.
     */
    fun get(): OptionValue = make(address)
}

class IpcpConfig {
    @JvmField
    val ipAddress = AddressSlot(::IpAddressOption)
    @JvmField
    val dns = AddressSlot(::DnsOption)
}

/** The IPCP negotiation of [client]; the handlers in IpcpUtils drive it. */
class IpcpSession(@JvmField val client: PppClient) {
    @JvmField
    var state = Ordinals.REQUEST_SENT
    @JvmField
    val restartCounter = RestartCounter(10)
    @JvmField
    val config = client.localConfig
    /** The received frame the handlers read. */
    @JvmField
    var payload: ByteBuffer = ByteBuffer.allocate(0)
    @JvmField
    var lastId = 0
    @JvmField
    var requestId = 0
    /**
     * ControlClient.pump waits on this timer and sends a new configure request each time it runs
     * out.
     */
    @JvmField
    val restartTimer = RetryTimer(3000)
    @JvmField
    var terminated = false

    fun terminate() {
        terminated = true
    }

    fun setState(next: Int) {
        state = next
    }
}
