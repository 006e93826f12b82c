/*
 * Handles a successful update-info query from AppUpdateManager. When an update is available and
 * immediate updates are allowed, it builds and shows a dialog whose positive button hands the
 * manager and info on to UpdateDialogClickListener. In every other case it does nothing.
 */
package callbacks;

import android.app.AlertDialog;
import android.app.Dialog;

import app.ui.callbacks.CancelClickListener;
import app.ui.callbacks.UpdateDialogClickListener;

import com.brilevan.tlsvpn.activity.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import kotlin.jvm.internal.Intrinsics;

/**
 * When update info arrives, offers a dialog that the user must answer with UPDATE or LATER.
 */
public final class AppUpdateInfoListener implements OnSuccessListener<Object> {
    public final MainActivity activity;
    public final AppUpdateManager appUpdateManager;

    public AppUpdateInfoListener(MainActivity mainActivity, AppUpdateManager updateManager) {
        this.activity = mainActivity;
        this.appUpdateManager = updateManager;
    }

    @Override
    public final void onSuccess(Object obj) {
        MainActivity mainActivity = this.activity;
        AppUpdateManager updateManager = this.appUpdateManager;
        // The listener is typed Object, so a result that is not an AppUpdateInfo throws
        // ClassCastException here.
        AppUpdateInfo appUpdateInfo = (AppUpdateInfo) obj;
        // Both fields must be non-null; Intrinsics throws otherwise, before any dialog work.
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(updateManager, "$appUpdateManager");
        // The dialog is shown only when an update is available (2) and the immediate type is
        // allowed. Otherwise nothing happens.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            // Only the immediate-type check can clear this flag, so an update allowed only as a
            // flexible update shows no dialog.
            boolean updateAllowed = true;
            if (!appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                updateAllowed = false;
            }
            if (updateAllowed) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                // The same manager and info are passed on, so the update starts from this query's
                // result.
                builder.setPositiveButton("UPDATE", new UpdateDialogClickListener(mainActivity, updateManager, appUpdateInfo));
                // LATER only cancels the dialog.
                builder.setNegativeButton("LATER", CancelClickListener.INSTANCE);
                // Not cancelable, so back press and outside taps cannot dismiss it. A button must
                // be chosen.
                builder.setTitle("Update Acme Tunnel?").setMessage("Acme Labs recommends that you update to the latest version.").setCancelable(false);
                // The dialog is checked for null before show, so a missing dialog is skipped
                // silently.
                Dialog create = builder.create();
                if (create != null) {
                    create.show();
                }
            }
        }
    }
}
