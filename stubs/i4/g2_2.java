// Stand-in for an internal long flag of the Google Mobile Ads SDK (i4.g2_2); not the real SDK.
package i4;

public final class g2_2 {
    public volatile long value;

    public g2_2(long value) {
        this.value = value;
    }

    public long a() {
        return value;
    }
}
