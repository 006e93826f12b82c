package app.ui.callbacks;

import com.brilevan.tlsvpn.activity.MainActivity;
import com.google.android.ump.ConsentInformation;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs when the consent information has been updated: when a consent form is available, it asks
 * the activity to load it.
 */
public final class ConsentInfoCallback implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final MainActivity activity;

    public ConsentInfoCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        MainActivity mainActivity = this.activity;
        ConsentInformation consentInformation = mainActivity.consentInformation;
        Intrinsics.checkNotNull(consentInformation);
        if (consentInformation.isConsentFormAvailable()) {
            mainActivity.loadConsentForm();
        }
    }
}
