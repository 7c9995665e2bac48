/*
 * Receives the Md5CheckTask result started by StartDownloadAction and decides what the thread does
 * next. OK calls setCompleted(false) and stops the loop. NG calls setCompleted(true) and stops the
 * loop. Cancel sets lp and shows the retry dialog, and the loop keeps running.
 */
package jp.co.sellenix.androidlib.download;

import jp.co.sellenix.androidlib.util.md5.CheckListener;
import jp.co.sellenix.androidlib.util.md5.CheckStatus;

/**
 * ダウンロード・検証の結果に応じて処理を分岐する.
 */
class DownloadResultListener implements CheckListener {
	final StartDownloadAction owner;


	DownloadResultListener(StartDownloadAction owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckFinished(CheckStatus status) {
		if (status == CheckStatus.OK) {
			// 完了
			owner.owner.controller.setCompleted(false);
			owner.owner.stopLoop();
		} else if (status == CheckStatus.Cancel) {
			// キャンセルだった場合リトライを挟む
			owner.owner.lp = true;
			owner.owner.showRetryDialog();
		} else if (status == CheckStatus.NG) {
			// エラー
			owner.owner.controller.setCompleted(true);
			owner.owner.stopLoop();
		}
	}
}
