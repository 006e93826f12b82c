// Stand-in for the Google Mobile Ads SDK's AdRequest, not the real SDK: it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
