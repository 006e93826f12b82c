/*
 * Dialog button handler that launches an immediate, full-screen app update flow over the main
 * activity. It uses the update manager and update info passed to its constructor.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.IntentSender;

import com.brilevan.tlsvpn.activity.MainActivity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final AppUpdateInfo appUpdateInfo;
    public final AppUpdateManager appUpdateManager;

    public UpdateDialogClickListener(MainActivity mainActivity, AppUpdateManager updateManager, AppUpdateInfo updateInfo) {
        this.activity = mainActivity;
        this.appUpdateManager = updateManager;
        this.appUpdateInfo = updateInfo;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        AppUpdateManager updateManager = this.appUpdateManager;
        AppUpdateInfo updateInfo = this.appUpdateInfo;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(updateManager, "$appUpdateManager");
        // The null checks fail fast with Kotlin's exceptions before any update call is made.
        Intrinsics.checkNotNullExpressionValue(updateInfo, "appUpdateInfo");
        // Uses the info captured when the dialog was built, not a new query. Request code 100 is
        // what MainActivity.onActivityResult reads.
        try {
            updateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, mainActivity, 100);
        } catch (IntentSender.SendIntentException e) {
            // A failure to send the update intent leaves onClick as an unchecked
            // IllegalStateException, so the flow is not retried here.
            throw new IllegalStateException(e);
        }
    }
}
