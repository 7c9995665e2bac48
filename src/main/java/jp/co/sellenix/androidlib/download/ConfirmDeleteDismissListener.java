/*
 * On any dismissal of the delete-confirmation dialog, sets the volatile dialogClosed flag so that
 * DialogThread's poll loop exits and reads its state again.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class ConfirmDeleteDismissListener implements DialogInterface.OnDismissListener {
    final ConfirmDeleteRunnable parent;

    ConfirmDeleteDismissListener(ConfirmDeleteRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // ダイアログが閉じられたことをスレッド側に通知する
        parent.owner.dialogClosed = true;
    }
}
