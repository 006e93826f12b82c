// Stand-in for the Google Mobile Ads SDK's AdListener, not the real SDK.
package com.google.android.gms.ads;

/**
 * Unlike the SDK's AdListener, this stub has no onAdClicked, onAdClosed, onAdImpression or
 * onAdOpened.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
