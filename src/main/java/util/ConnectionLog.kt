/*
 * Writes connection status lines to logcat.
 */
package util

import android.util.Log

object ConnectionLog {
    // Each status of a connection goes to logcat under the tag "SstpConnection".
    @JvmStatic
    fun log(connection: Any, status: String, error: Throwable?) {
        // identityHashCode tells apart two instances of the same class, and a non-null error's
        // stack trace is logged as well.
        Log.i("SstpConnection", "${connection.javaClass.simpleName}@${System.identityHashCode(connection)}: $status", error)
    }
}
