/*
 * Logs one debug line per mediation adapter once mobile ads initialization finishes; the single
 * shared INSTANCE serves as the completion listener and only reads the status map it is given.
 */
package app.ui.callbacks;

import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class AdStatusLogger implements OnInitializationCompleteListener {
    public static final AdStatusLogger INSTANCE = new AdStatusLogger();

    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        Map<String, AdapterStatus> adapterStatusMap = initializationStatus.getAdapterStatusMap();
        Intrinsics.checkNotNullExpressionValue(adapterStatusMap, "initializationStatus.adapterStatusMap");
        for(String next : adapterStatusMap.keySet()) {
            AdapterStatus adapterStatus = adapterStatusMap.get(next);
            // A missing map entry formats its description and latency as null instead of failing,
            // while a present one with latency 12 ends in "Latency: 12".
            String format = String.format("Adapter name: %s, Description: %s, Latency: %d", next, adapterStatus != null ? adapterStatus.getDescription() : null, adapterStatus != null ? Integer.valueOf(adapterStatus.getLatency()) : null);
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            Log.d("GoogleMobileAdsSDK", format);
        }
    }
}
