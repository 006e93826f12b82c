/*
 * Wraps Throwable.addSuppressed so callers can attach a secondary exception to a primary one; the
 * platform throws if both are the same object or exception is null.
 */
package platform;

/** Calls of the running Java platform. */
public final class PlatformSupport {
    public static final PlatformSupport INSTANCE = new PlatformSupport();

    public void addSuppressed(Throwable cause, Throwable exception) {
        cause.addSuppressed(exception);
    }
}
