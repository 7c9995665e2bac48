/*
 * Handles the "no" button of the delete confirmation: nothing is deleted, the dialog is marked as
 * not showing, and DialogThread returns to directory selection.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class ConfirmDeleteNeutralListener implements DialogInterface.OnClickListener {
    final ConfirmDeleteRunnable parent;

    ConfirmDeleteNeutralListener(ConfirmDeleteRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.dialogShowing = false;

        parent.owner.state = ExecState.SELECTDIRECTORY;
    }
}
