// Stand-in for the Google Mobile Ads SDK's AdapterStatus, not the real SDK.
package com.google.android.gms.ads.initialization;

/**
 * The SDK's AdapterStatus also has getInitializationState, which this stub lacks.
 */
public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
