/*
 * Reads whether USB debugging is on, stores the answer in DebugLogState.debugEnabled and returns a
 * result that is already complete, with that value or with the failure.
 */
package util;

import android.content.Context;
import android.provider.Settings;

import common.DebugLogState;
import common.PendingResult;

/** Turns ad debug logging on while USB debugging is on; the result tells whether it is on. */
public final class DebugLogUpdater {
    private final Context context;

    public DebugLogUpdater(Context context) {
        this.context = context;
    }

    public PendingResult update() {
        PendingResult result = new PendingResult();
        try {
            // A missing setting counts as off, because the default is 0.
            boolean enabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
            // Written under the shared lock, so code that reads while holding DebugLogState.LOCK
            // sees a settled value.
            synchronized (DebugLogState.LOCK) {
                DebugLogState.debugEnabled = enabled;
            }
            result.complete(enabled);
        } catch (RuntimeException e) {
            // A RuntimeException from reading the setting fails the result instead of reaching the
            // caller.
            result.completeExceptionally(e);
        }
        return result;
    }
}
