/*
 * Runs on the handler's thread to build and show a dialog saying the selected memory holds no
 * download data, with a single back button. Both back and cancel return DialogThread to directory
 * selection. The dialog is kept in owner.dialog so it can be dismissed when the thread ends.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

class NoDownloadRunnable implements Runnable {
    final DialogThread owner;

    boolean dialogShowing;

    NoDownloadRunnable (DialogThread owner) {
        this.owner = owner;
        dialogShowing = true;

        return;
    }

    @Override
    public void run() {
        // Activityが破棄されていたら処理しない
        if (owner.activity == null) {
            return;
        }

        // ダイアログを作成する
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        builder.setTitle("確認");
        String label = "選択したメモリ";
        // Without a selected item, the message uses the generic memory label.
        if (owner.currentItem != null) {
            label = owner.currentItem.label;
        }
        builder.setMessage(label + "にダウンロードデータがありません。");
        builder.setNegativeButton("戻る", new NoDownloadBackListener(this));
        builder.setOnCancelListener(new NoDownloadCancelListener(this));

        owner.dialog = builder.create();
        owner.dialog.setOnDismissListener(new DirectoryDismissListener(this));

        // ダイアログ表示
        owner.dialog.show();
    }
}
