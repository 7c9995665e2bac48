/*
 * When the DeleteDialog is cancelled, sets its cancelled, skipped and confirmed flags together;
 * DialogThread's poll reads flagCancelled through queue.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadCancelListener2 implements DialogInterface.OnCancelListener {
    final DeleteDialog worker;

    DownloadCancelListener2 (DeleteDialog worker) {
        this.worker = worker;
    }

    @Override
    public void onCancel(DialogInterface d) {
        worker.flagCancelled = true;
        worker.flagSkipped = true;
        worker.flagConfirmed = true;
    }
}
