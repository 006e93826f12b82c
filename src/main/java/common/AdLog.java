/*
 * Writes info and warning lines through android.util.Log under the fixed tag Ads. warn also logs
 * the throwable's stack trace.
 */
package common;

import android.util.Log;

/** Log lines of the ads code, under one tag. */
public final class AdLog {
    public static final String TAG = "Ads";

    private AdLog() {
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }
}
