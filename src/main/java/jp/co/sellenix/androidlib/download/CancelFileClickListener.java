/*
 * Handles the "no" button of the font-file prompt: reports RESULT_CANCELED, finishes the task's
 * activity and clears the task's reference to that activity.
 */
package jp.co.sellenix.androidlib.download;

import android.app.Activity;
import android.content.DialogInterface;

class CancelFileClickListener implements DialogInterface.OnClickListener {
    final UnzipTask task;

    CancelFileClickListener (UnzipTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.activity.setResult(Activity.RESULT_CANCELED);
        task.activity.finish();
        task.activity = null;
    }
}
