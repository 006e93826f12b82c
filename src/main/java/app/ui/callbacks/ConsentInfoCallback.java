package app.ui.callbacks;

import com.brilevan.tlsvpn.activity.MainActivity;

/**
 * Keeps a reference to the activity and declares no methods of its own.
 */
public final class ConsentInfoCallback implements z5.d_2 {
    public final MainActivity activity;

    public ConsentInfoCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
