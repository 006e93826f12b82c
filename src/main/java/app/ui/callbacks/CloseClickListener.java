/*
 * Stateless dialog click handler that cancels its dialog for any button; one shared INSTANCE
 * serves all uses.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

public final class CloseClickListener implements DialogInterface.OnClickListener {
    public static final CloseClickListener INSTANCE = new CloseClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
