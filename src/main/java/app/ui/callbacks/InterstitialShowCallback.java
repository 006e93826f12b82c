/*
 * Both the dismiss and the show-failure callbacks funnel into startVpn, so the connect request
 * goes out whichever way the ad ends.
 */
package app.ui.callbacks;

import android.content.Intent;

import com.brilevan.tlsvpn.activity.MainActivity;
import com.brilevan.tlsvpn.service.SstpVpnService;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Full-screen callback of the interstitial shown before connecting. The user asked to connect, so
 * the VPN service is started once the ad is closed, or at once when the ad cannot be shown, as
 * MainActivity.onActivityResult does when there is no ad.
 */
public final class InterstitialShowCallback extends FullScreenContentCallback {
    public final MainActivity activity;

    public InterstitialShowCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        // Dismissal is the normal path: the user saw the ad and closed it.
        startVpn();
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        startVpn();
    }

    private void startVpn() {
        MainActivity mainActivity = this.activity;
        // An explicit intent for SstpVpnService, so only that service receives this action.
        mainActivity.startService(new Intent(mainActivity, SstpVpnService.class).setAction("com.brilevan.tlsvpn.connect"));
    }
}
