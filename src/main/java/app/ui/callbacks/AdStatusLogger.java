package app.ui.callbacks;

import android.util.Log;

import java.util.Arrays;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Logs each ad adapter's initialization status to logcat. One shared instance serves every caller,
 * since it holds no state.
 */
public final class AdStatusLogger implements x2.c_2 {
    public static final AdStatusLogger INSTANCE = new AdStatusLogger();

    @Override
    public final void a(x2.b_2 initializationStatus) {
        Map<String, x2.a_2> adapterStatusMap = initializationStatus.a();
        Intrinsics.checkNotNullExpressionValue(adapterStatusMap, "initializationStatus.adapterStatusMap");
        for(String next : adapterStatusMap.keySet()) {
            x2.a_2 adapterStatus = adapterStatusMap.get(next);
            // A missing adapter status prints "null" for both description and latency instead of
            // throwing.
            String format = String.format("Adapter name: %s, Description: %s, Latency: %d", Arrays.copyOf(new Object[]{next, adapterStatus != null ? adapterStatus.a() : null, adapterStatus != null ? Integer.valueOf(adapterStatus.b()) : null}, 3));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            Log.d("GoogleMobileAdsSDK", format);
        }
    }
}
