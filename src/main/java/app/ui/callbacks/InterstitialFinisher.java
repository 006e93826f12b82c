/*
 * Closes the interstitial activity after a one-second pause, handing RESULT_OK with an empty
 * intent to whichever activity started it for a result.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;

import com.brilevan.tlsvpn.activity.InterstitialActivity;

import kotlin.jvm.internal.Intrinsics;

public final class InterstitialFinisher implements Runnable {
    public final InterstitialActivity activity;

    public InterstitialFinisher(InterstitialActivity interstitialActivity) {
        this.activity = interstitialActivity;
    }

    @Override
    public final void run() {
        try {
            Activity activity2 = this.activity;
            Intrinsics.checkNotNullParameter(activity2, "this$0");
            // sleep blocks whichever thread runs this for 1000 ms before setResult and finish are
            // called.
            Thread.sleep(1000);
            activity2.setResult(Activity.RESULT_OK, new Intent());
            activity2.finish();
        } catch (Throwable throwable) {
            // An interruption during the sleep is rethrown unchecked, so the result is never set
            // and the activity stays open.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
