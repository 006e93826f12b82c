/*
 * Checks integer parsing at the Int limits, a sequence that can be iterated only once, and
 * VpnSettings' choice of set type and its value read.
 */
package app.parse

import i4.h2_2
import org.junit.Assert.*
import org.junit.Test
import sequences.constrainOnce
import vpn.control.VpnSettings

class SmallCallsTest {
    @Test fun parsesIntegersAtOverflowEdges() {
        // One past either limit, empty text, a lone sign and malformed text all give null; a
        // leading plus is accepted.
        val cases = mapOf("2147483647" to Int.MAX_VALUE, "-2147483648" to Int.MIN_VALUE, "+7" to 7, "2147483648" to null,
            "-2147483649" to null, "21474836470" to null, "" to null, "-" to null, "1a" to null, "*1" to null)
        for ((text, value) in cases) assertEquals(text, value, IntegerParser.parseInteger(text))
    }

    @Test fun constrainedSequenceIteratesOnce() {
        val seq = listOf(1, 2).iterator().constrainOnce()
        assertEquals(listOf(1, 2), seq.toList())
        assertThrows(IllegalStateException::class.java) { seq.toList() }
    }

    @Test fun vpnSettingsSetsAndFlag() {
        // Up to 256 elements gives an ArraySet; above that, a HashSet.
        assertTrue(VpnSettings.newSet<Int>(256) is androidx.collection.ArraySet)
        assertTrue(VpnSettings.newSet<Int>(257) is HashSet)
        h2_2.b.value = 0x1_0000_0005L
        // 0x1_0000_0005 gives 5, its low 32 bits.
        assertEquals(5, VpnSettings.instance.zza_2())
        h2_2.b.value = 0
    }
}
