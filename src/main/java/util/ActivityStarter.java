/*
 * Starts an activity through the given context, with no further handling.
 */
package util;

import android.content.Context;
import android.content.Intent;

/** Starts activities. */
public final class ActivityStarter {
    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
