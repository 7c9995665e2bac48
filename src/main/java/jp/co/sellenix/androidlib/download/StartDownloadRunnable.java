/*
 * Creates a DeleteDialog for the owner's activity on the handler's thread, builds it, and
 * publishes it as owner.queue, where DialogThread's poll reads its flags.
 */
package jp.co.sellenix.androidlib.download;

// ディレクトリ選択ダイアログを表示する処理
class StartDownloadRunnable implements Runnable {
    final DialogThread owner;

    boolean active;

    StartDownloadRunnable(DialogThread owner) {
        this.owner = owner;
        active = true;
    }

    @Override
    public void run() {
        owner.queue = new DeleteDialog(owner.activity);
        owner.queue.buildDialog();
    }
}
