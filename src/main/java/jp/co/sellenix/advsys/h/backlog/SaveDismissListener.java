/*
 * Clears the owner's busy flag whenever the save confirmation dialog closes, whether by a button,
 * back press or cancel.
 */
package jp.co.sellenix.advsys.h.backlog;

import android.content.DialogInterface;

class SaveDismissListener implements DialogInterface.OnDismissListener {
    final SaveLoadTask task;

    SaveDismissListener(SaveLoadTask task) {
        this.task = task;
    }

    public void onDismiss(DialogInterface dialog) {
        task.owner.busy = false;
    }
}
