/*
 * Exercises ProtocolHelper's static helpers under Robolectric, one group per test: constraint
 * pinning, fixed-point and unsigned reads, code mappings, JSON lists and chaining, thread and
 * exception helpers, debug logging, overlay launching, analytics and the dependency holder. The
 * settings and flags changed here are process-wide and are left as set.
 */
package app.core

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import client.OverlayListener
import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel
import common.Chainable
import common.DebugFlags
import common.DebugLogState
import common.LaunchObserver
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import overlay.OverlayConfig
import support.ConstraintSystem
import widgets.Widget
import widgets.WidgetContainer
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class ProtocolHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each byte takes its int's low eight bits; the buffer starts big-endian, like every new
     * ByteBuffer.
     */
    private fun buf(vararg b: Int) = ByteBuffer.wrap(ByteArray(b.size) { b[it].toByte() })
    private fun container(behaviors: IntArray) = WidgetContainer().apply { width = 300; height = 200; behaviors.copyInto(dimensionBehaviors) }

    @Test fun pinsToContainerWithMarginsMinimumWidthAndBaseline() {
        val system = ConstraintSystem()
        val w = Widget().apply { dimensionBehaviors[0] = 4; dimensionBehaviors[1] = 4; left.margin = 10; right.margin = 20; minWidth = 290 }
        ProtocolHelper.pinToContainer(container(intArrayOf(0, 2)), system, w)
        // The left edge sits at margin 10 and the right at 300 - 20 = 280, yet the width is 290
        // from minWidth. The vertical axis stays -1 when the container's vertical behavior is 2.
        assertEquals(listOf(2, -1, 10, 290), listOf(w.horizontalResolution, w.verticalResolution, w.x, w.width))
        assertEquals(listOf(10, 280, null), listOf(w.left, w.right, w.top).map { system.valueOf(it.variable) }) // the minimum does not move the edge
        val v = Widget().apply { dimensionBehaviors[1] = 4; top.margin = 5; bottom.margin = 15; baselineDistance = 7 }
        ProtocolHelper.pinToContainer(container(intArrayOf(0, 0)), system, v)
        // Vertically, top is 5, bottom is 200 - 15 = 185 and height is 180; the baseline is top
        // plus baselineDistance, 5 + 7 = 12. Horizontal behavior 0 leaves that axis unresolved.
        assertEquals(listOf(-1, 2, 5, 180), listOf(v.horizontalResolution, v.verticalResolution, v.y, v.height))
        assertEquals(listOf(5, 185, 12), listOf(v.top, v.bottom, v.baseline).map { system.valueOf(it.variable) })
        val gone = Widget().apply { dimensionBehaviors[1] = 4; visibility = 8 }
        ProtocolHelper.pinToContainer(container(intArrayOf(0, 0)), system, gone)
        assertEquals(0, system.valueOf(gone.baseline.variable))
    }

    @Test fun readsFixedPointAndUnsigned() {
        assertEquals(1.0, ProtocolHelper.readFixed32Point(buf(0x40, 0, 0, 0)), 0.0)
        // 0xC0 read from a little-endian buffer still gives -1.0, so the read ignores the buffer's
        // order. 0xC0000000 is -2^30, and 0x40000000 is 2^30, which gives 1.0.
        assertEquals(-1.0, ProtocolHelper.readFixed32Point(buf(0xC0, 0, 0, 0).order(ByteOrder.LITTLE_ENDIAN)), 0.0)
        // 0xFFFE8000 as a signed int is -98304, and dividing by 65536 gives -1.5.
        assertEquals(-1.5, ProtocolHelper.readFixed16Point(buf(0xFF, 0xFE, 0x80, 0)), 0.0)
        assertEquals(4294967295L, ProtocolHelper.readUnsignedInt(buf(0xFF, 0xFF, 0xFF, 0xFF)))
        assertEquals(0x7FFFFFFF00000002L, ProtocolHelper.readUInt64(buf(0x7F, 0xFF, 0xFF, 0xFF, 0, 0, 0, 2)))
        val tooBig = buf(0x80, 0, 0, 0, 0, 0, 0, 0)
        // A set top bit does not fit a signed long, so the read throws; the position shows that
        // only the first four bytes were consumed.
        assertThrows(RuntimeException::class.java) { ProtocolHelper.readUInt64(tooBig) }
        assertEquals(4, tooBig.position())
    }

    @Test fun mapsCodesComparesAndFlags() {
        // 0 to 8 map to 1 to 9; 9 and -1 map to 0.
        assertEquals((1..9).toList() + 0 + 0, ((0..9) + -1).map(ProtocolHelper::incrementCode))
        // 0 and 4 map to 1 and 5; 5 and -1 map to 0.
        assertEquals(listOf(1, 5, 0, 0), listOf(0, 4, 5, -1).map(ProtocolHelper::mapCode))
        assertTrue(ProtocolHelper.objectsEqual(null, null) && ProtocolHelper.objectsEqual("a", String(charArrayOf('a'))))
        assertFalse(ProtocolHelper.objectsEqual(null, "a") || ProtocolHelper.objectsEqual("a", null))
        // Every bit of the second value must be set in the first: 6 holds 2, any value holds 0,
        // and 4 lacks part of 6.
        assertTrue(ProtocolHelper.hasFlags(6, 2) && ProtocolHelper.hasFlags(5, 0))
        assertFalse(ProtocolHelper.hasFlags(4, 6))
    }

    @Test fun readsStringListsAndCombines() {
        val json = JSONObject("""{"a":["x",1],"b":"y"}""")
        val list = ProtocolHelper.optStringList(json, "a")
        // Array elements become strings, 1 giving "1", in a read-only list.
        assertEquals(listOf("x", "1"), list)
        assertThrows(UnsupportedOperationException::class.java) { list.add("z") }
        assertNull(ProtocolHelper.optStringList(json, "b"))
        assertNull(ProtocolHelper.optStringList(json, "c"))
        val plus1 = Chainable { (it as Int) + 1 }
        val twice = Chainable { (it as Int) * 2 }
        // The first function runs first: (3 + 1) * 2 = 8, not 3 * 2 + 1 = 7.
        assertEquals(8, ProtocolHelper.combine(plus1, twice).apply(3))
        assertThrows(NullPointerException::class.java) { ProtocolHelper.combine(null, twice) }
        // A null second function is accepted when combining; only a null first one throws.
        ProtocolHelper.combine(plus1, null)
    }

    @Test fun checksProvidedThreadAndSuppressed() {
        val e = assertThrows(NullPointerException::class.java) { ProtocolHelper.checkProvided(null) }
        assertEquals("Cannot return null from a non-@Nullable @Provides method", e.message)
        // Robolectric runs tests on the main looper's thread, so the helper reports the main
        // thread here but not on the new thread.
        assertTrue(ProtocolHelper.isMainThread())
        var other = true
        Thread { other = ProtocolHelper.isMainThread() }.apply { start(); join() }
        assertFalse(other)
        val t = Exception(); val s = Exception()
        ProtocolHelper.addSuppressedException(t, s)
        // Adding an exception to itself is skipped instead of throwing as Throwable.addSuppressed
        // does, which leaves only s.
        ProtocolHelper.addSuppressedException(t, t)
        assertArrayEquals(arrayOf<Throwable>(s), t.suppressed)
    }

    @Test fun updatesDebugLoggingOnlyWithDeveloperSettings() {
        DebugLogState.debugEnabled = false
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        ProtocolHelper.updateAdDebugLogging(app)
        assertFalse(DebugLogState.debugEnabled)
        Settings.Global.putInt(app.contentResolver, "development_settings_enabled", 1)
        DebugFlags.CHECK_DEVELOPER_SETTINGS.set(false)
        // Developer settings are ignored while CHECK_DEVELOPER_SETTINGS is false; logging turns on
        // only with ADB, developer settings and the flag.
        ProtocolHelper.updateAdDebugLogging(app)
        assertFalse(DebugLogState.debugEnabled)
        DebugFlags.CHECK_DEVELOPER_SETTINGS.set(true)
        ProtocolHelper.updateAdDebugLogging(app)
        assertTrue(DebugLogState.debugEnabled)
        assertTrue(ShadowLog.getLogsForTag("Ads").any { it.msg == "Updating ad debug logging enablement." })
    }

    @Test fun launchesOverlayThroughAdActivity() {
        val parcel = AdOverlayInfoParcel().apply { B = 4; t = Any(); D.useClientJar = true }
        // From the application context, the AdActivity intent carries NEW_TASK, the parcel bundled
        // under its own key, and both boolean extras.
        ProtocolHelper.launchOverlay(app, parcel, true)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("com.google.android.gms.ads.AdActivity", intent.component!!.className)
        assertTrue(intent.getBooleanExtra("shouldCallOnOverlayOpened", false) && intent.getBooleanExtra("com.google.android.gms.ads.internal.overlay.useClientJar", false))
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        val key = "com.google.android.gms.ads.inernal.overlay.AdOverlayInfo"
        assertSame(parcel, intent.getBundleExtra(key)!!.getParcelable<AdOverlayInfoParcel>(key))
    }

    @Test fun launchesLauncherOverlayFromActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val events = mutableListOf<String>()
        val target = Intent("open")
        val parcel = AdOverlayInfoParcel().apply {
            B = 4; s = OverlayListener { events += "listener" }; P = LaunchObserver { events += "observer" }; z = LaunchObserver { events += "launched" }
            u = AdOverlayInfoParcel.Host { activity }; r = OverlayConfig().also { it.preferActivity = true; it.target = target }
        }
        // The callbacks fire in the order listener, observer, launched, and the target starts from
        // the host activity with no flags.
        ProtocolHelper.launchOverlay(app, parcel, false)
        assertEquals(listOf("listener", "observer", "launched"), events)
        assertSame(target, shadowOf(activity).nextStartedActivity)
        assertEquals(0, target.flags) // started from the activity
        parcel.r.preferActivity = false
        ProtocolHelper.launchOverlay(app, parcel, false)
        // Without preferActivity, the same intent gains NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, target.flags)
    }

    @Test fun logsAnalyticsOnlyAtDebugAndCreatesSettings() {
        ProtocolHelper.INSTANCE.onAnalyticsEvent(Bundle())
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty())
        // Events are logged only once the tag is loggable at level 3, which is Log.DEBUG.
        ShadowLog.setLoggable("FirebaseCrashlytics", 3)
        ProtocolHelper.INSTANCE.onAnalyticsEvent(Bundle())
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseCrashlytics").size)
        val settings = ProtocolHelper.INSTANCE.createAdSettings() as Bundle
        assertFalse(settings.getBoolean("debug_logging", true))
        // Each call builds a new Bundle with debug_logging false.
        assertNotSame(settings, ProtocolHelper.INSTANCE.createAdSettings())
    }

    @Test fun holderBuildsOneInstancePerProvider() {
        val holder = DependencyHolder(ModuleContext(app))
        val settings = holder.settingsProvider.get()
        // The provider caches, so a second get returns the same settings; their service is the
        // holder's update service, bound to the application.
        assertSame(settings, holder.settingsProvider.get())
        assertSame(holder.updateService.get(), settings.service)
        assertSame(app, settings.service.context)
        assertEquals(app.packageName, settings.packageName)
    }
}
