/*
 * Runs on the UI thread after the server list fails to load. It stops the progress indicator,
 * re-enables the refresh button and shows an error dialog. ServerListLoader posts it through
 * runOnUiThread from its outer catch block.
 */
package app.ui.callbacks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.brilevan.tlsvpn.activity.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ServerListFailedDialog implements Runnable {
    public final MainActivity activity;

    public ServerListFailedDialog(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        View view = mainActivity.progressBar;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        View view2 = mainActivity.refreshButton;
        if (view2 != null) {
            // Lets the user retry after RefreshClickListener disabled the button.
            view2.setEnabled(true);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        // DismissClickListener only cancels the dialog, leaving the screen in the state restored
        // above.
        builder.setPositiveButton("Ok", DismissClickListener.INSTANCE);
        builder.setTitle("Get Server List Failed").setMessage("Please check your connection internet");
        Dialog create = builder.create();
        // A null dialog is skipped instead of shown.
        if (create != null) {
            create.show();
        }
    }
}
