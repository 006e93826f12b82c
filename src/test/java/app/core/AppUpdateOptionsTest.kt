/*
 * Checks the equality, hash and text of AppUpdateOptions.
 */
package app.core

import org.junit.Assert.*
import org.junit.Test

class AppUpdateOptionsTest {
    @Test fun equalityHashAndText() {
        val options = AppUpdateOptions(1, true)
        val sameValues = object : com.google.android.play.core.appupdate.AppUpdateOptions() {
            override fun appUpdateType() = 1
            override fun allowAssetPackDeletion() = true
        }
        // Equality accepts another implementation of the library's AppUpdateOptions that has the
        // same two values.
        assertEquals(options, sameValues)
        assertNotEquals(options, AppUpdateOptions(1, false))
        assertNotEquals(options, AppUpdateOptions(0, true))
        // 1 xor 1000003 is 1000002; that is multiplied by 1000003 and then xored with 1231, which
        // is Boolean.hashCode(true).
        assertEquals(((1 xor 1000003) * 1000003) xor 1231, options.hashCode())
        assertNotEquals(options.hashCode(), AppUpdateOptions(1, false).hashCode())
        assertEquals("AppUpdateOptions{appUpdateType=1, allowAssetPackDeletion=true}", options.toString())
    }
}
