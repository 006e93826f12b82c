/*
 * Logs a failed PendingResult as "<name> failed" with the failure attached; a successful result
 * produces no output.
 */
package shared;

import common.AdLog;
import common.PendingResult;

/** Logs the failure of a result nobody waits for. */
public final class FutureLogger {
    private FutureLogger() {
    }

    public static void logOnFailure(PendingResult result, String name) {
        result.whenComplete((value, failure) -> {
            if (failure != null) {
                AdLog.warn(name + " failed", failure);
            }
        });
    }
}
