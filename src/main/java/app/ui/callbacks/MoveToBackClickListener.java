/*
 * Dialog action that sends the main activity's whole task to the background instead of finishing
 * it, so the activity stays alive.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.DialogInterface;

import com.brilevan.tlsvpn.activity.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MoveToBackClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public MoveToBackClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Activity activity2 = this.activity;
        Intrinsics.checkNotNullParameter(activity2, "this$0");
        // Passing true lets this work from any activity in the task, not only the task's root.
        activity2.moveTaskToBack(true);
    }
}
