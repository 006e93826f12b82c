/*
 * Reacts to the consent form being closed by asking the main activity to load the consent form
 * again; the form error argument, null or not, is ignored.
 */
package app.ui.callbacks;

import com.brilevan.tlsvpn.activity.MainActivity;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import kotlin.jvm.internal.Intrinsics;

public final class ConsentDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    public final MainActivity activity;

    public ConsentDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        mainActivity.loadConsentForm();
    }
}
