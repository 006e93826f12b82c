package app.ui.callbacks;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.google.android.gms.internal.consent_sdk.zzj;
import com.brilevan.tlsvpn.activity.MainActivity;

import d4.h0_2;
import d4.r0_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows a loaded consent form, but only when the stored consent_status equals 2.
 */
public final class ConsentLoadedListener implements z5.g_2 {
    public final MainActivity activity;

    public ConsentLoadedListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void a(z5.b_2 consentForm) {
        MainActivity mainActivity = this.activity;
        int flag = MainActivity.DEFAULT_FLAG;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        r0_2 consentInformation = mainActivity.consentInformation;
        Intrinsics.checkNotNull(consentInformation);
        // Reads consent_status directly from stored preferences. Any other value leaves the form
        // unshown.
        if (consentInformation.a.b.getInt("consent_status", 0) == 2) {
            ConsentDismissListener dismissListener = new ConsentDismissListener(mainActivity);
            d4.j_2 form = (d4.j_2) consentForm;
            Handler mainHandler = h0_2.a;
            // Must run on the main thread, or it throws IllegalStateException.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Method must be call on main thread.");
            }
            // Shows the consent form once, in a full-screen translucent dialog
            if (!form.h.compareAndSet(false, true)) {
                new zzj(3, "ConsentForm#show can only be invoked once.").a();
                dismissListener.a();
            } else {
                d4.h_2 lifecycleCallbacks = new d4.h_2(form, mainActivity);
                form.a.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                form.k.set(lifecycleCallbacks);
                form.b.a = mainActivity;
                // Not cancelable, so only the form itself can close this dialog.
                Dialog dialog = new Dialog(mainActivity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(form.g);
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                if (window == null) {
                    new zzj(3, "Activity with null windows is passed in.").a();
                    dismissListener.a();
                } else {
                    // -1 is MATCH_PARENT for both sides, and a transparent background lets the
                    // form cover the whole screen.
                    window.setLayout(-1, -1);
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    // The dismiss listener is stored before show(), so it is in place when the
                    // form closes.
                    form.j.set(dismissListener);
                    dialog.show();
                    form.f = dialog;
                    form.g.a("UMP_messagePresented", "");
                }
            }
        }
    }
}
