/*
 * Handles "yes" on the in-use data warning. It clears the saved download path, passes the item
 * path and the default path to writeDownloadList, and then moves DialogThread to the
 * delete-complete state instead of back to directory selection.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

import jp.co.sellenix.advsys.ui.SDCardCheckActivity;

class InUseDeleteOkListener implements DialogInterface.OnClickListener {
    final InUseDeleteRunnable parent;

    InUseDeleteOkListener(InUseDeleteRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SDCardCheckActivity.saveDownloadPath(parent.owner.activity, "SystemData_DownLoad_FilePath", "");  //ダウンロード先のパスをクリアする

        SDCardCheckActivity.writeDownloadList(parent.owner.activity.getApplicationContext(), parent.owner.filePath, SDCardCheckActivity.getDefaultPath());

        parent.owner.state = ExecState.DATADELETECOMPLETE;
    }
}
