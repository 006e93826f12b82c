/*
 * Holds a process-wide AtomicBoolean, true at start, so any thread can read or flip it without a
 * lock.
 */
package common;

import java.util.concurrent.atomic.AtomicBoolean;

/** Switches of the ad debug logging. */
public final class DebugFlags {
    /** Whether the developer-settings switch of the device is consulted at all. */
    public static final AtomicBoolean CHECK_DEVELOPER_SETTINGS = new AtomicBoolean(true);

    private DebugFlags() {
    }
}
