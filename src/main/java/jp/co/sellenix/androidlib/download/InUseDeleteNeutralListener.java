/*
 * Handles the "no" button of the in-use data warning: nothing is deleted, the dialog is marked as
 * not showing, and DialogThread returns to directory selection.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class InUseDeleteNeutralListener implements DialogInterface.OnClickListener {
    final InUseDeleteRunnable parent;

    InUseDeleteNeutralListener(InUseDeleteRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.dialogShowing = false;

        parent.owner.state = ExecState.SELECTDIRECTORY;
    }
}
