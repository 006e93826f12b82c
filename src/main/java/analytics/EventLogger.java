/*
 * Callback interface that hands each analytics event over as a Bundle.
 */
package analytics;

import android.os.Bundle;

/** Receives analytics events as bundles. */
public interface EventLogger {
    void onAnalyticsEvent(Bundle bundle);
}
