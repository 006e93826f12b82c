/*
 * Static flag, false until written; the class cannot be instantiated.
 */
package common;

/** Whether ad debug logging is on; read and written under LOCK. */
public final class DebugLogState {
    public static final Object LOCK = new Object();
    public static boolean debugEnabled;

    private DebugLogState() {
    }
}
