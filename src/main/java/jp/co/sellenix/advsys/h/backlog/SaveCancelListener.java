/*
 * Cancel handler for the save confirmation dialog; it does nothing, since closing the dialog
 * clears busy separately.
 */
package jp.co.sellenix.advsys.h.backlog;

import android.content.DialogInterface;

class SaveCancelListener implements DialogInterface.OnCancelListener {
    final SaveLoadTask task;

    SaveCancelListener(SaveLoadTask task) {
        this.task = task;
    }

    public void onCancel(DialogInterface dialog) {
    }
}
