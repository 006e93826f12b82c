package system;

/** Facts of the running system read once: VALUE is the number of available processors. */
public final class SystemProps {
    public static final int VALUE = Runtime.getRuntime().availableProcessors();

    private SystemProps() {
    }
}
