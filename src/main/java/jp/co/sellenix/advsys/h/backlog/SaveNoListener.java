/*
 * Handler for the save dialog's "no" button; it does nothing, so declining only closes the dialog.
 */
package jp.co.sellenix.advsys.h.backlog;

import android.content.DialogInterface;

class SaveNoListener implements DialogInterface.OnClickListener {
    final SaveLoadTask task;

    SaveNoListener(SaveLoadTask task) {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
