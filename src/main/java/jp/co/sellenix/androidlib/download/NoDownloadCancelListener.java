/*
 * When the no-data dialog is cancelled, marks it as not showing and returns DialogThread to
 * directory selection, the same as pressing back.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class NoDownloadCancelListener implements DialogInterface.OnCancelListener {
    final NoDownloadRunnable parent;

    NoDownloadCancelListener(NoDownloadRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        parent.dialogShowing = false;
        parent.owner.state = ExecState.SELECTDIRECTORY;
    }
}
