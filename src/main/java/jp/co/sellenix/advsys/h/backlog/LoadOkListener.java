/*
 * Sets the owner's taskDone flag when the load dialog's "yes" button is pressed; busy is cleared
 * on dismissal.
 */
package jp.co.sellenix.advsys.h.backlog;

import android.content.DialogInterface;

class LoadOkListener implements DialogInterface.OnClickListener {
    final SaveLoadTask task;

    LoadOkListener(SaveLoadTask task) {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which) {
        task.owner.taskDone = true;
    }
}
