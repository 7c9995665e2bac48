/*
 * When the DeleteDialog closes, marks it as downloading and not ready and drops its dialog
 * reference; DialogThread's poll tests these flags to choose what follows.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadDismissListener2 implements DialogInterface.OnDismissListener {
    final DeleteDialog worker;

    DownloadDismissListener2 (DeleteDialog worker) {
        this.worker = worker;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        worker.flagDownloading = true;
        worker.flagReady = false;
        worker.dialog = null;
    }
}
