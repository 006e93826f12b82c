// Stand-in for an internal flag supplier of the Google Mobile Ads SDK (e4.yb); not the real SDK.
package e4;

import i4.g2_2;
import i4.h2_2;

public final class yb {
    public static final yb s = new yb();

    /** The flag in effect: the registered one. */
    public g2_2 zza() {
        return h2_2.b;
    }
}
