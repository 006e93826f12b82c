// Stand-in for the User Messaging Platform, not the real SDK: it contacts nothing and answers at
// once. The user is taken to be where consent is required; the status is kept in the app's
// SharedPreferences, and the form's answer (either button) leaves it OBTAINED, as the SDK does.
package com.google.android.ump;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The SDK also offers loadAndShowConsentFormIfRequired and showPrivacyOptionsForm, which this stub
 * lacks.
 */
public class UserMessagingPlatform {
    // ---- TEST HOOK of the stand-in (no such member in the real SDK) ----
    // The consent status that the user's answer in the form leaves.
    public static int testStatusAfterAnswer = ConsentInformation.ConsentStatus.OBTAINED;

    private UserMessagingPlatform() {
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new StoredConsent(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess, OnConsentFormLoadFailureListener onFailure) {
        StoredConsent consent = new StoredConsent(context);
        if (consent.isConsentFormAvailable()) {
            onSuccess.onConsentFormLoadSuccess(new StandInForm(consent));
        } else {
            onFailure.onConsentFormLoadFailure(new FormError(3, "No available form can be built."));
        }
    }

    private static final class StoredConsent implements ConsentInformation {
        private final SharedPreferences store;

        StoredConsent(Context context) {
            store = context.getApplicationContext().getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            if (getConsentStatus() == ConsentStatus.UNKNOWN) {
                setStatus(ConsentStatus.REQUIRED);
            }
            onSuccess.onConsentInfoUpdateSuccess();
        }

        @Override
        public int getConsentStatus() {
            return store.getInt("consent_status", ConsentStatus.UNKNOWN);
        }

        @Override
        public boolean isConsentFormAvailable() {
            return getConsentStatus() != ConsentStatus.UNKNOWN;
        }

        void setStatus(int status) {
            store.edit().putInt("consent_status", status).apply();
        }
    }

    private static final class StandInForm implements ConsentForm {
        private final StoredConsent consent;
        private boolean shown;

        StandInForm(StoredConsent consent) {
            this.consent = consent;
        }

        @Override
        public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Method must be call on main thread.");
            }
            if (shown) {
                onDismissed.onConsentFormDismissed(new FormError(3, "ConsentForm#show can only be invoked once."));
                return;
            }
            shown = true;
            // A plain dialog, as the SDK's own form is, that only an answer closes.
            Dialog dialog = new Dialog(activity);
            dialog.setTitle("Your data and ads");
            dialog.setCancelable(false);
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            TextView message = new TextView(activity);
            message.setText("This app shows ads. Do you consent to the use of your data for personalised ads?");
            content.addView(message);
            for (String label : new String[]{"Consent", "Do not consent"}) {
                Button button = new Button(activity);
                button.setText(label);
                button.setOnClickListener(view -> {
                    consent.setStatus(testStatusAfterAnswer);
                    dialog.dismiss();
                    onDismissed.onConsentFormDismissed(null);
                });
                content.addView(button);
            }
            dialog.setContentView(content);
            dialog.show();
        }
    }
}
