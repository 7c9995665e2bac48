/*
 * When the delete-confirmation dialog is cancelled, marks it as no longer showing and sends
 * DialogThread back to directory selection.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class ConfirmDeleteCancelListener implements DialogInterface.OnCancelListener {
    final ConfirmDeleteRunnable parent;

    ConfirmDeleteCancelListener(ConfirmDeleteRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        parent.dialogShowing = false;

        parent.owner.state = ExecState.SELECTDIRECTORY;
    }
}
