/*
 * Sets the owner's taskDone flag when the save dialog's "yes" button is pressed; busy is cleared
 * on dismissal.
 */
package jp.co.sellenix.advsys.h.backlog;

import android.content.DialogInterface;

class SaveOkListener implements DialogInterface.OnClickListener {
    final SaveLoadTask task;

    SaveOkListener(SaveLoadTask task) {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which) {
        task.owner.taskDone = true;
    }
}
