/*
 * Turns IPCP problems into a call to PppClient.fail with a readable message; each method only
 * builds the text and passes the cause along.
 */
package logging

import client.PppClient
import errors.MalformedFrameException
import ipcp.IpcpFrame
import ipcp.OptionValue

/** Reports an IPCP failure to the client, which then ends the connection with the message. */
object PppLog {
    @JvmStatic
    fun error(client: PppClient, message: String, cause: Throwable?) = client.fail(message, cause)

    /**
     * The message names the option by its numeric type.
     */
    @JvmStatic
    fun optionRejected(client: PppClient, option: OptionValue) = client.fail("IPCP option ${option.type} was rejected", null)

    /**
     * The message names the class of the received unit and passes the parse exception on as the
     * cause.
     */
    @JvmStatic
    fun parseFailed(client: PppClient, frame: IpcpFrame, e: MalformedFrameException) =
        client.fail("Received an invalid unit: ${frame.javaClass.simpleName}", e)
}
