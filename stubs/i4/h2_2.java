// Stand-in for an internal flag registry of the Google Mobile Ads SDK (i4.h2_2); not the real SDK.
package i4;

public final class h2_2 {
    public static final g2_2 b = new g2_2(0L);

    private h2_2() {
    }
}
