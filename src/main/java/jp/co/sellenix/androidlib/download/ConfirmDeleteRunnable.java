/*
 * Runs on the handler's thread to build and show the dialog that asks whether to delete the
 * download data in the selected memory. The yes, no, cancel and dismiss listeners report back to
 * the owning DialogThread, and the dialog is stored in owner.dialog so the thread can dismiss it
 * when it ends.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

class ConfirmDeleteRunnable implements Runnable {
    final DialogThread owner;

    boolean dialogShowing;

    ConfirmDeleteRunnable (DialogThread owner) {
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

        // 確認ダイアログを作成する
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        builder.setTitle("確認");
        String label = "選択したメモリ";
        // Without a selected item, the message uses the generic memory label.
        if (owner.currentItem != null) {
            label = owner.currentItem.label;
        }
        builder.setMessage(label + "に保存されているダウンロードデータを削除してもよろしいですか？");
        builder.setPositiveButton("はい", new ConfirmDeleteOkListener(this));
        builder.setNeutralButton("いいえ", new ConfirmDeleteNeutralListener(this));
        builder.setOnCancelListener(new ConfirmDeleteCancelListener(this));

        owner.dialog = builder.create();
        owner.dialog.setOnDismissListener(new ConfirmDeleteDismissListener(this));

        // ダイアログ表示
        owner.dialog.show();
    }
}
