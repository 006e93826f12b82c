/*
 * Shared state of one PPP connection; failure stays null until the first fail call.
 */
package client

import java.util.concurrent.BlockingQueue

import negotiation.IpcpConfig
import session.SessionOptions

/**
 * The PPP side of a connection: its units go to [outgoing], LCP reads [clientOptions], IPCP
 * [localConfig]; the first failure a negotiation reports ends the connection with its message.
 */
class PppClient(@JvmField val outgoing: BlockingQueue<Any>) {
    val clientOptions = SessionOptions()
    val localConfig = IpcpConfig()
    @Volatile
    var failure: String? = null
        private set
    var cause: Throwable? = null
        private set

    /**
     * Synchronized so the message and its cause are set together. Calls after the first are
     * ignored, so a later timeout keeps the earlier reason.
     */
    @Synchronized
    fun fail(message: String, cause: Throwable?) {
        if (failure == null) {
            this.cause = cause
            failure = message
        }
    }
}
