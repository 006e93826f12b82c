/*
 * Dialog action that shuts the app down: it asks the VPN service to disconnect, finishes the main
 * activity, then ends the process from a background thread.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.brilevan.tlsvpn.activity.MainActivity;
import com.brilevan.tlsvpn.service.SstpVpnService;

import kotlin.jvm.internal.Intrinsics;

public final class DisconnectClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DisconnectClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        mainActivity.startService(new Intent(mainActivity, SstpVpnService.class).setAction("com.brilevan.tlsvpn.disconnect"));
        mainActivity.finish();
        // The exit runs on its own thread, where ExitRunnable first waits 100 ms, so the
        // disconnect intent and finish() are issued before the process ends.
        new Thread(ExitRunnable.INSTANCE).start();
    }
}
