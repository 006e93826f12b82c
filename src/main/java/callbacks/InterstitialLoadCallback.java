/*
 * Stores the outcome of an interstitial load on MainActivity.interstitialAd: the ad on success,
 * null on failure.
 */
package callbacks;

import com.brilevan.tlsvpn.activity.MainActivity;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps a loaded interstitial on the activity, which shows it before connecting; a failed load
 * clears it, so the VPN then starts without an ad.
 */
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final MainActivity activity;

    public InterstitialLoadCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        this.activity.interstitialAd = interstitialAd;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        // Clearing also drops any ad kept from an earlier load, so a failed reload leaves no ad to
        // show.
        this.activity.interstitialAd = null;
    }
}
