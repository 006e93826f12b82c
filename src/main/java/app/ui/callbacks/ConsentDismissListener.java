package app.ui.callbacks;

import com.brilevan.tlsvpn.activity.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs when the consent form closes or cannot be shown, and starts loading the form again.
 */
public final class ConsentDismissListener implements z5.b_2.a_2 {
    public final MainActivity activity;

    public ConsentDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void a() {
        MainActivity mainActivity = this.activity;
        int flag = MainActivity.DEFAULT_FLAG;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        mainActivity.loadConsentForm();
    }
}
