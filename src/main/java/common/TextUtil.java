/*
 * Formats with Locale.US, so digits and separators stay the same whatever the device locale is.
 */
package common;

import java.util.Locale;

/** Text formatting that does not depend on the device's locale. */
public final class TextUtil {
    private TextUtil() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
