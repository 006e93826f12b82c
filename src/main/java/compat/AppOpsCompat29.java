/*
 * Wraps the AppOpsManager lookup, the non-throwing op check and the op package name. Callers can
 * pass a possibly null manager straight from getAppOpsManager to checkOpNoThrow.
 */
package compat;

import android.app.AppOpsManager;
import android.content.Context;

/** App-op calls of API 29 and later. */
public final class AppOpsCompat29 {
    private AppOpsCompat29() {
    }

    public static AppOpsManager getAppOpsManager(Context context) {
        // getSystemService may return null here, which checkOpNoThrow accepts.
        return context.getSystemService(AppOpsManager.class);
    }

    /** The op's mode for the uid and package; without an AppOpsManager the op counts as errored. */
    public static int checkOpNoThrow(AppOpsManager appOps, String op, int uid, String packageName) {
        if (appOps == null) {
            return AppOpsManager.MODE_ERRORED;
        }
        return appOps.checkOpNoThrow(op, uid, packageName);
    }

    public static String getOpPackageName(Context context) {
        return context.getOpPackageName();
    }
}
