/*
 * Runs on the handler's thread to build and show a warning that the selected data is in use and
 * that deleting it ends the app. The yes, no, cancel and dismiss listeners point back to this
 * runnable, and the dialog is kept in owner.dialog so DialogThread can dismiss it on exit.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

class InUseDeleteRunnable implements Runnable {

    final DialogThread owner;

    boolean dialogShowing;

    InUseDeleteRunnable(DialogThread owner) {
        this.owner = owner;
        dialogShowing = true;

        return;
    }

    @Override
    public void run() {
        //Activityが破棄されていたら処理しない
        if(owner.activity == null) {
            return;
        }

        // 確認ダイアログを作成する
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        builder.setTitle("確認");
        builder.setMessage("現在使用中のデータが選択されました。" + "\n"
                 + "このデータを削除すると、アプリは自動的に終了します。"+ "\n"
                 + "削除してもよろしいですか？");
        builder.setPositiveButton("はい", new InUseDeleteOkListener(this));
        builder.setNeutralButton("いいえ", new InUseDeleteNeutralListener(this));
        builder.setOnCancelListener(new InUseDeleteCancelListener(this));

        owner.dialog = builder.create();
        owner.dialog.setOnDismissListener(new InUseDeleteDismissListener(this));

        // ダイアログ表示
        owner.dialog.show();
    }
}
