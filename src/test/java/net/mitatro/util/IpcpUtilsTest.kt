/*
 * Checks IpcpUtils through Robolectric: UTF-8 decoding into a char array and the zzgla it throws
 * on bad sequences, bounded parsing of numeric system properties, a permission check that also
 * reads the app-op mode, codec string formatting, and PARSER's binder conversion and dispatch.
 * Only the property test touches JVM-wide state, and it clears its property at both ends, so the
 * tests need no set order.
 */
package net.mitatro.util

import android.Manifest
import android.app.AppOpsManager
import android.os.Binder
import android.os.IInterface
import android.os.Process
import binder.ServiceStub
import com.google.android.gms.internal.ads.zzgla
import common.Listener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IpcpUtilsTest {
    /**
     * Narrows an Int so bytes above 0x7F can be written plainly; 0xF0 (240) becomes -16.
     */
    private fun b(v: Int) = v.toByte()
    /**
     * Passes only if the call throws zzgla with exactly the message that zzgla.d() builds.
     */
    private fun bad(call: () -> Unit) = assertEquals("Protocol message had invalid UTF-8.", assertThrows(zzgla::class.java) { call() }.message)

    @Test fun decodesUtf8AndRejectsOverlongAndSurrogates() {
        val out = CharArray(3)
        // Expected to fill out[0] and out[1] with the surrogate pair of U+1F600, which leaves
        // index 2 for the euro sign.
        IpcpUtils.decodeFourByteUtf8(b(0xF0), b(0x9F), b(0x98), b(0x80), out, 0)
        IpcpUtils.decodeThreeByteUtf8(b(0xE2), b(0x82), b(0xAC), out, 2)
        assertEquals("\uD83D\uDE00€", String(out))
        IpcpUtils.decodeTwoByteUtf8(b(0xC3), b(0xA9), out, 0)
        assertEquals('é', out[0])
        bad { IpcpUtils.decodeFourByteUtf8(b(0xF0), b(0x8F), b(0xBF), b(0xBF), out, 0) } // overlong
        bad { IpcpUtils.decodeFourByteUtf8(b(0xF4), b(0x90), b(0x80), b(0x80), out, 0) } // above U+10FFFF
        // 0x41 lacks the 10xxxxxx pattern of a continuation byte.
        bad { IpcpUtils.decodeFourByteUtf8(b(0xF0), b(0x9F), b(0x98), b(0x41), out, 0) }
        bad { IpcpUtils.decodeThreeByteUtf8(b(0xE0), b(0x9F), b(0xBF), out, 0) } // overlong
        bad { IpcpUtils.decodeThreeByteUtf8(b(0xED), b(0xA0), b(0x80), out, 0) } // surrogate
        bad { IpcpUtils.decodeTwoByteUtf8(b(0xC1), b(0xBF), out, 0) } // overlong
        bad { IpcpUtils.decodeTwoByteUtf8(b(0xC3), b(0xC3), out, 0) }
    }

    @Test fun readsSystemPropertiesInRange() {
        val name = "ipcp.test.prop"
        fun fails(value: String, call: () -> Unit): String? {
            System.setProperty(name, value)
            return assertThrows(IllegalStateException::class.java) { call() }.message
        }
        // An unset property gives the default, and the test expects it back unchecked even though
        // -7 lies outside 0..10.
        System.clearProperty(name)
        assertEquals(-7L, IpcpUtils.getLongProperty(name, -7, 0, 10))
        System.setProperty(name, "-9223372036854775808")
        assertEquals(Long.MIN_VALUE, IpcpUtils.getLongProperty(name, 0, Long.MIN_VALUE, 0))
        System.setProperty(name, "+12")
        assertEquals(12, IpcpUtils.getIntProperty(name, 0, 0, 5, 12))
        // One past Long.MAX_VALUE, an empty string, a lone minus, trailing letters and a leading
        // space all count as unrecognized.
        for (v in listOf("9223372036854775808", "", "-", "1x", " 1"))
            assertEquals("System property '$name' has unrecognized value '$v'", fails(v) { IpcpUtils.getLongProperty(name, 0, Long.MIN_VALUE, Long.MAX_VALUE) })
        assertEquals("System property '$name' should be in range 0..10, but is '11'", fails("11") { IpcpUtils.getLongProperty(name, 0, 0, 10) })
        fails("0") { IpcpUtils.getIntProperty(name, 5, 0, 5, 4) }
        fails("0") { IpcpUtils.getPositiveLongProperty(name, 5) }
        // System properties are JVM-wide, so the property is cleared for later tests.
        System.clearProperty(name)
    }

    @Test fun checksPermissionAndAppOp() {
        val app = RuntimeEnvironment.getApplication()
        // Expected results are -1 before the permission is granted, 0 once it is, and -2 when it
        // is granted but the camera app op is ignored.
        assertEquals(-1, IpcpUtils.checkAppOpPermission(app, Manifest.permission.CAMERA))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET)
        assertEquals(0, IpcpUtils.checkAppOpPermission(app, Manifest.permission.CAMERA))
        assertEquals(0, IpcpUtils.checkAppOpPermission(app, Manifest.permission.INTERNET))
        val appOps = app.getSystemService(AppOpsManager::class.java)
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_CAMERA, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        assertEquals(-2, IpcpUtils.checkAppOpPermission(app, Manifest.permission.CAMERA))
    }

    @Test fun formatsCodecStrings() {
        // Each argument becomes two uppercase hex digits: 100 is 64, 0 is 00 and 31 is 1F.
        assertEquals("avc1.64001F", IpcpUtils.avcCodecString(100, 0, 31))
        // By these cases, a first argument of 0, 2 or 3 gives no letter, B or C; false or true
        // gives L or H before the last argument; the array prints as dotted hex with trailing
        // zeros dropped, so 0x90 followed by zeros gives .90.
        assertEquals("hvc1.1.6.L93.90", IpcpUtils.hevcCodecString(0, false, 1, 6, intArrayOf(0x90, 0, 0, 0, 0, 0), 93))
        assertEquals("hvc1.B2.4.H120.00.00.01", IpcpUtils.hevcCodecString(2, true, 2, 4, intArrayOf(0, 0, 1, 0, 0, 0), 120))
        assertEquals("hvc1.C1.6.L63", IpcpUtils.hevcCodecString(3, false, 1, 6, IntArray(6), 63))
        // A first argument of 4 is expected to throw, so only 0 to 3 are accepted there.
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { IpcpUtils.hevcCodecString(4, false, 1, 6, IntArray(6), 63) }
    }

    @Test fun convertsBindersDispatchesAndReadsConfig() {
        val local = Binder()
        val owner = IInterface { local }
        // Attaching owner under ServiceStub.DESCRIPTOR makes queryLocalInterface return it, so
        // fromBinder should hand back that same object.
        local.attachInterface(owner, ServiceStub.DESCRIPTOR)
        assertSame(owner, IpcpUtils.PARSER.fromBinder(local))
        val remote = Binder()
        // A binder with nothing attached is expected back wrapped, with asBinder giving the binder
        // itself.
        assertSame(remote, (IpcpUtils.PARSER.fromBinder(remote) as IInterface).asBinder())
        assertNull(IpcpUtils.PARSER.fromBinder(null))
        var events = 0
        IpcpUtils.PARSER.dispatch(Listener { events++ })
        assertEquals(1, events)
        assertEquals(false, IpcpUtils.PARSER.config)
    }
}
