/*
 * Holds this side's LCP settings, the MRU it proposes and the authentication it allows, with
 * helpers that build the options to send and judge the peer's options. MruOptions is an inner
 * class because it reads and changes the enclosing mru.
 */
package session

import lcp.AuthOption
import lcp.MruOption

/** The LCP options of this side: what it proposes, what it accepts, what the peer rejected. */
class SessionOptions {
    /** The MRU this side asks for; a nak's suggestion changes it within [mruLimit]. */
    @JvmField
    var mru = 1500
    /** The largest unit this side can take. */
    @JvmField
    var mruLimit = 1500
    @JvmField
    val mruOptions = MruOptions()
    @JvmField
    val authOptions = AuthOptions()

    /** Bytes read from the VPN interface at once: one packet of the largest unit. */
    val bufferSize get() = mruLimit

    inner class MruOptions {
        @JvmField
        var rejected = false

        /**
         * Uses the current mru, so a request sent after a nak carries the adjusted value.
         */
        fun create() = MruOption(mru)

        /** The peer may ask for any MRU an IP packet fits in; this side sends no more than it. */
        fun accepts(option: MruOption) = option.value >= MIN_MRU

        fun applySuggestion(option: MruOption) {
            // Clamps the suggestion into MIN_MRU..mruLimit: 1400 stays 1400, 1600 becomes 1500 and
            // 40 becomes 68.
            mru = minOf(option.value, mruLimit).coerceAtLeast(MIN_MRU)
        }
    }

    class AuthOptions {
        /** The client never asks the server to authenticate, so its requests leave this out. */
        @JvmField
        var rejected = true

        /** The method this side offers when the peer asks for another: PAP. */
        fun create() = AuthOption(PAP)

        /**
         * Any other protocol, CHAP included, is refused.
         */
        fun accepts(option: AuthOption) = option.protocol == PAP
    }

    companion object {
        /**
         * 68 bytes is the smallest MTU every IPv4 link must carry.
         */
        const val MIN_MRU = 68
        /**
         * The PPP protocol number of PAP, used both in the option and for PAP frames.
         */
        const val PAP = 0xC023
    }
}
