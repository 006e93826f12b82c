/*
 * Receives a freshly loaded consent form and shows it over the main activity, but only while the
 * activity's consent information reports consent as required. Its show call hands the form a
 * ConsentDismissListener, which asks the activity to load the form again once the user closes it.
 */
package app.ui.callbacks;

import com.brilevan.tlsvpn.activity.MainActivity;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import kotlin.jvm.internal.Intrinsics;

public final class ConsentLoadedListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    public final MainActivity activity;

    public ConsentLoadedListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onConsentFormLoadSuccess(ConsentForm consentForm) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        ConsentInformation consentInformation = mainActivity.consentInformation;
        // consentInformation must already be set on the activity, because a null here throws
        // NullPointerException before the status is read.
        Intrinsics.checkNotNull(consentInformation);
        // Any status other than required (2) leaves the form unshown.
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            ConsentDismissListener dismissListener = new ConsentDismissListener(mainActivity);
            // The form is shown once; the dismiss listener loads it again when it closes.
            consentForm.show(mainActivity, dismissListener);
        }
    }
}
