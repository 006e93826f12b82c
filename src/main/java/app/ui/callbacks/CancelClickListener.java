/*
 * Dialog button handler that cancels the dialog it belongs to, whichever button fired; the
 * stateless INSTANCE can be shared.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
