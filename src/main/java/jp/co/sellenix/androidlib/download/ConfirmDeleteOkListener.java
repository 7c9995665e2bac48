/*
 * Handles the "yes" button of the delete confirmation. It passes the application context, the
 * selected item's path and the default path to SDCardCheckActivity.writeDownloadList, then returns
 * DialogThread to directory selection.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

import jp.co.sellenix.advsys.ui.SDCardCheckActivity;

class ConfirmDeleteOkListener implements DialogInterface.OnClickListener {
    final ConfirmDeleteRunnable parent;

    ConfirmDeleteOkListener(ConfirmDeleteRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.dialogShowing = false;

        SDCardCheckActivity.writeDownloadList(parent.owner.activity.getApplicationContext(), parent.owner.filePath, SDCardCheckActivity.getDefaultPath());
        parent.owner.state = ExecState.SELECTDIRECTORY;
    }
}
