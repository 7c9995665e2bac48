/*
 * Handles the single back button of the no-data dialog: marks it as not showing and returns
 * DialogThread to directory selection.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class NoDownloadBackListener implements DialogInterface.OnClickListener {
    final NoDownloadRunnable parent;

    NoDownloadBackListener(NoDownloadRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.dialogShowing = false;
        parent.owner.state = ExecState.SELECTDIRECTORY;
    }
}
