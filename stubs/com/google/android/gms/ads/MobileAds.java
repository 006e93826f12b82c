// Stand-in for the Google Mobile Ads SDK's MobileAds, not the real SDK: it contacts nothing and
// reports at once the SDK itself as its only adapter, ready.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdapterStatus sdk = new AdapterStatus() {
            @Override
            public String getDescription() {
                return "Stand-in SDK, no network";
            }

            @Override
            public int getLatency() {
                return 0;
            }
        };
        Map<String, AdapterStatus> adapters = Collections.singletonMap("com.google.android.gms.ads.MobileAds", sdk);
        InitializationStatus status = () -> adapters;
        if (listener != null) {
            listener.onInitializationComplete(status);
        }
    }
}
