// Stand-in for the Google Mobile Ads SDK's internal AdOverlayInfoParcel; not the real SDK.
package com.google.android.gms.ads.internal.overlay;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import client.OverlayListener;

import common.LaunchObserver;

import overlay.OverlayConfig;

public final class AdOverlayInfoParcel implements Parcelable {
    /** Where the overlay is shown from. */
    public interface Host {
        Activity getActivity();
    }

    /** The SDK build that made the parcel. */
    public static final class VersionInfo {
        public boolean useClientJar;
    }

    /** The launcher overlay's config. */
    public OverlayConfig r;
    /** Told before a launcher overlay opens. */
    public OverlayListener s;
    /** The overlay's own listener; a launcher overlay has none. */
    public Object t;
    public Host u;
    /** Told once a launcher overlay has opened. */
    public LaunchObserver z;
    /** The overlay type; 4 is a launcher overlay. */
    public int B;
    public VersionInfo D = new VersionInfo();
    /** Told before a launcher overlay opens, after s. */
    public LaunchObserver P;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(B);
        dest.writeInt(D.useClientJar ? 1 : 0);
    }
}
