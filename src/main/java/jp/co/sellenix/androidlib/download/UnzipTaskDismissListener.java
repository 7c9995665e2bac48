/*
 * When the progress dialog is dismissed other than through showResult, drops the task's dialog
 * reference, marks the task cancelled to stop extraction, and finishes the activity only if
 * finishOnDismiss is set.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class UnzipTaskDismissListener implements DialogInterface.OnDismissListener {

    final UnzipTask task;

    UnzipTaskDismissListener (UnzipTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        task.progressDialog = null;
        task.cancelled = true;

        if (task.finishOnDismiss) {
            task.activity.finish();
        }

        task.activity = null;
    }
}
