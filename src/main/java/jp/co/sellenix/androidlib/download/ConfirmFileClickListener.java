/*
 * Handles the "yes" button of the font-file prompt: returns RESULT_OK with the extracted file's
 * name under DOWNLOAD_FILE and its absolute path under FILEPATH, finishes the activity and clears
 * the task's reference.
 */
package jp.co.sellenix.androidlib.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

class ConfirmFileClickListener implements DialogInterface.OnClickListener {
    final UnzipTask task;
    private final File file;

    ConfirmFileClickListener(UnzipTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        // The cast selects the CharSequence overload of putExtra.
        intent.putExtra("DOWNLOAD_FILE", (CharSequence) file.getName());
        intent.putExtra("FILEPATH", file.getAbsolutePath());

        task.activity.setResult(Activity.RESULT_OK, intent);
        task.activity.finish();
        task.activity = null;
    }
}
