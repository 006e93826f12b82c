package app.ui.callbacks;

import android.content.DialogInterface;

import com.brilevan.tlsvpn.activity.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * UPDATE button of the update dialog. It passes the stored update info and the activity to the
 * update manager.
 */
public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final p5.a_2 appUpdateInfo;
    public final p5.b_2 appUpdateManager;

    public UpdateDialogClickListener(MainActivity mainActivity, p5.b_2 updateManager, p5.a_2 updateInfo) {
        this.activity = mainActivity;
        this.appUpdateManager = updateManager;
        this.appUpdateInfo = updateInfo;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        p5.b_2 updateManager = this.appUpdateManager;
        p5.a_2 updateInfo = this.appUpdateInfo;
        int flag = MainActivity.DEFAULT_FLAG;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(updateManager, "$appUpdateManager");
        Intrinsics.checkNotNullExpressionValue(updateInfo, "appUpdateInfo");
        // Uses the info captured when the dialog was built, not a new query.
        updateManager.a(updateInfo, mainActivity);
    }
}
