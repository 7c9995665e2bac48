/*
 * On any dismissal of the in-use data warning, sets dialogClosed so that DialogThread's poll loop
 * exits and posts the dialog for the new state.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class InUseDeleteDismissListener implements DialogInterface.OnDismissListener {
    final InUseDeleteRunnable parent;

    InUseDeleteDismissListener(InUseDeleteRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // ダイアログが閉じられたことをスレッド側に通知する
        parent.owner.dialogClosed = true;
    }
}
