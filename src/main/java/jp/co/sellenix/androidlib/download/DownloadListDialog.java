/*
 * Assigns a new ChoiceDialog on the owning thread's activity to owner.cd and shows it with the
 * controller's size labels and a fixed prompt. When there are no labels, it stops the thread's
 * loop instead of showing anything.
 */
package jp.co.sellenix.androidlib.download;

/**
 * ダウンロード方法の選択ダイアログを表示する.
 */
class DownloadListDialog implements Runnable {
	final DownloadThread owner;

	boolean started;

	DownloadListDialog(DownloadThread owner) {
		this.owner = owner;
		started = true;
	}

	@Override
	public void run() {
		// Assigned before the label check, so owner.cd is replaced even when the loop is then
		// stopped.
		owner.cd = new ChoiceDialog(owner.activity);

		CharSequence[] labels = owner.controller.getSizeLabels();
		if (labels == null || labels.length == 0) {
			// サイズラベルが0だったらダイアログではなく中断する。
			owner.stopLoop();
		} else {

			String message = "プレイ用データのダウンロードを行います。\nダウンロード方法を選択して下さい。";
			message = message.replace("xxxMB", ListDownloader.getFreeStorage() + "MB");
			owner.cd.show(message, labels);
		}
	}
}
