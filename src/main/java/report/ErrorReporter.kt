/*
 * Turns LCP problems into a call to PppClient.fail with a readable message; each method only
 * builds the text and passes the cause along.
 */
package report

import client.PppClient
import lcp.BaseOption
import lcp.ControlUnit
import session.InvalidUnitException

/** Reports an LCP failure to the client, which then ends the connection with the message. */
object ErrorReporter {
    @JvmStatic
    fun notifyError(bridge: PppClient, message: String, cause: Throwable?) = bridge.fail(message, cause)

    /**
     * The message names the rejected option by its numeric type.
     */
    @JvmStatic
    fun notifyRejected(bridge: PppClient, option: BaseOption) = bridge.fail("LCP option ${option.type} was rejected", null)

    /**
     * The message names the class of the unit and passes the parse exception on as the cause.
     */
    @JvmStatic
    fun notifyParseError(bridge: PppClient, unit: ControlUnit, e: InvalidUnitException) =
        bridge.fail("Received an invalid unit: ${unit.javaClass.simpleName}", e)
}
