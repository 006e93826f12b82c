// Stand-in for the Google Mobile Ads SDK's internal invalid-protocol-buffer exception (zzgla); not the real SDK.
package com.google.android.gms.internal.ads;

import java.io.IOException;

public class zzgla extends IOException {
    public zzgla(String message) {
        super(message);
    }

    /** The exception for bytes that are not valid UTF-8. */
    public static zzgla d() {
        return new zzgla("Protocol message had invalid UTF-8.");
    }
}
