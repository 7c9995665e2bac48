/*
 * If the font prompt is dismissed while the activity is still set, which is the case when no
 * button ran, treats this as a cancel and finishes with RESULT_CANCELED. Either way, the task
 * stops counting as running.
 */
package jp.co.sellenix.androidlib.download;

import android.app.Activity;
import android.content.DialogInterface;

class UnzipResultDismissListener implements DialogInterface.OnDismissListener {

    final UnzipTask task;

    UnzipResultDismissListener (UnzipTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (task.activity != null) {
            task.cancelled = true;
            task.activity.setResult(Activity.RESULT_CANCELED);
            task.activity.finish();
            task.activity = null;
        }
        task.running = false;
    }
}
