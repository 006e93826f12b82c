package callbacks;

import com.google.android.gms.ads.AdListener;

/**
 * Listener of the banner in the main screen. It adds nothing to the ad's own handling: the banner
 * shows itself once loaded.
 */
public final class BannerAdListener extends AdListener {
}
