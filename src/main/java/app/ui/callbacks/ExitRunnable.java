/*
 * Background task that pauses for 100 ms and then terminates the process with exit status 1.
 */
package app.ui.callbacks;

public final class ExitRunnable implements Runnable {
    public static final ExitRunnable INSTANCE = new ExitRunnable();

    @Override
    public final void run() {
        try {
            Thread.sleep(100);
            System.exit(1);
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        } catch (Throwable throwable) {
            // Any Throwable, including InterruptedException from sleep, leaves run() unwrapped,
            // even though Runnable declares no checked exceptions.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
