// Stand-in for an internal value-supplier interface of the Google Mobile Ads SDK (i4.f2_2); not the real SDK.
package i4;

public interface f2_2 {
    Object zza_2();
}
