/*
 * Bridges a LiveData<Boolean> to MainActivity, calling updateSwitchState on every emitted value,
 * null included.
 */
package callbacks;

import com.brilevan.tlsvpn.activity.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Refreshes the VPN switch each time the observed Boolean changes. The value itself is ignored.
 */
public final class VpnStatusObserver implements androidx.lifecycle.Observer<Boolean> {
    public final MainActivity activity;

    public VpnStatusObserver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onChanged(Boolean obj) {
        MainActivity mainActivity = this.activity;
        // The activity field must be non-null; Intrinsics throws otherwise, before the switch is
        // touched.
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        mainActivity.updateSwitchState();
    }
}
