/*
 * Checks a radix argument against the range that Character accepts.
 */
package text;

/** Checks a number base. */
public final class Radix {
    private Radix() {
    }

    /** Returns radix when it lies in 2..36 and throws otherwise. */
    public static int check(int radix) {
        // For example, 16 passes and is returned, while 1 or 37 throws.
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + Character.MIN_RADIX + ".." + Character.MAX_RADIX);
        }
        return radix;
    }
}
