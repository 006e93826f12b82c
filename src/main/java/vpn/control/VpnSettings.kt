/*
 * Keeps connection settings and a running flag as mutable static fields visible to Java, next to
 * one shared instance, named constants and a set factory.
 */
package vpn.control

import androidx.collection.ArraySet
import e4.yb
import e9.j0_2
import h9.o_2
import i4.f2_2

class VpnSettings : f2_2 {

    override fun zza_2(): Any{
        return yb.s.zza().a().toInt()
    }


    companion object {
        @JvmField
        var serverHost = ""
        @JvmField
        var serverPort = 443
        @JvmField
        var running = false
        @JvmField
        var tunnelAddress = ""
        @JvmField
        var tunnelMask = ""
        @JvmField
        var dnsServer = ""
        /**
         * This single instance is created when the companion object initializes.
         */
        @JvmField
        val instance = VpnSettings()
        @JvmField
        val completingAlready = o_2("COMPLETING_ALREADY");
        @JvmField
        val completingWaitingChildren = o_2("COMPLETING_WAITING_CHILDREN");
        @JvmField
        val completingRetry = o_2("COMPLETING_RETRY");
        @JvmField
        val tooLateToCancel = o_2("TOO_LATE_TO_CANCEL");
        @JvmField
        val sealed = o_2("SEALED");

        @JvmField
        val  notCancelled = j0_2(false);
        @JvmField
        val cancelled = j0_2(true);

        // Small sets use ArraySet, larger ones a HashSet
        @JvmStatic
        fun <T> newSet(capacity: Int): MutableSet<T> {
            // Load factor 1 with capacity 1000 gives a 1024-slot table, so 1000 entries fit
            // without a resize, while 256 still takes the ArraySet branch.
            return if(capacity <= 256) ArraySet(capacity) else HashSet(capacity, 1f)
        }


    }

}
