package callbacks;

import android.app.AlertDialog;
import android.app.Dialog;

import com.brilevan.tlsvpn.activity.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * When update info arrives, offers a dialog that the user must answer with UPDATE or LATER.
 */
public final class UpdateSuccessListener implements y5.b_2 {
    public final MainActivity activity;
    public final p5.b_2 appUpdateManager;

    public UpdateSuccessListener(MainActivity mainActivity, p5.b_2 updateManager) {
        this.activity = mainActivity;
        this.appUpdateManager = updateManager;
    }

    @Override
    public final void b(Object obj) {
        MainActivity mainActivity = this.activity;
        p5.b_2 updateManager = this.appUpdateManager;
        p5.a_2 appUpdateInfo = (p5.a_2) obj;
        int flag = MainActivity.DEFAULT_FLAG;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(updateManager, "$appUpdateManager");
        // The dialog is shown only when o() returns 2 and b(p5.c_2.c()) is non-null. Otherwise
        // nothing happens.
        if (appUpdateInfo.o() == 2) {
            boolean updateAllowed = true;
            if (appUpdateInfo.b(p5.c_2.c()) == null) {
                updateAllowed = false;
            }
            if (updateAllowed) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setPositiveButton("UPDATE", new UpdateDialogClickListener(mainActivity, updateManager, appUpdateInfo));
                // LATER only cancels the dialog.
                builder.setNegativeButton("LATER", CancelClickListener.INSTANCE);
                // Not cancelable, so back press and outside taps cannot dismiss it. A button must
                // be chosen.
                builder.setTitle("Update Acme Tunnel?").setMessage("Acme Labs recommends that you update to the latest version.").setCancelable(false);
                Dialog create = builder.create();
                if (create != null) {
                    create.show();
                }
            }
        }
    }
}
