/*
 * Drives an app self-update. startCheck shows a spinner, creates a Handler on the calling thread
 * and starts a KineticUpdater check with this object as its callback. Each updater callback is
 * posted through that Handler to a small Runnable, which closes the spinner and either shows the
 * new-version dialog or ends the flow. The dialog's buttons start the download, finish or cancel,
 * and a completed download installs the APK. Every ending reports onNoUpdate to the listener,
 * except the cancel button, which reports onDownloadError.
 */
package jp.co.talrovo.VAMarketLib.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import jp.co.talrovo.VAMarketLib.VAMarketUtils;
import jp.co.talrovo.kinetic.KineticUpdater;
import jp.co.talrovo.kinetic.UpdateCallback;

/**
 * オートアップデートを実行するためのクラス。
 * <p>
 * {@link #startCheck()}で新しいバージョンのチェックを開始し、
 * 結果は{@link UpdateListener}に通知されます。
 */
public class AutoUpdater implements UpdateCallback {
	/// アクティビティ
	private Activity activity = null;
	/// メッセージのタイトル文字列
	private String title = null;
	/// サーバーで管理するゲームID
	private String gameId = null;
	/// ダイアログのベースコード
	private int baseCode = 0;
	/// アップデート状況を受け取るリスナー
	UpdateListener listener = null;
	
	/// ハンドラー
	private Handler handler = null;
	/// ベースアップデーター
	KineticUpdater updater = null;
	/// 最新のバージョン
	private String newVersionInfo = null;
	/// 進捗ダイアログ
	private ProgressDialog progressDialog = null;
	/// 新バージョン通知ダイアログで「無視」ボタンを表示するか
	private boolean mandatory = false;
	
	/// 処理中フラグ
	public boolean busy = false;
	
	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param title メッセージのタイトル文字列
	 * @param gameId サーバーで管理するゲームID
	 * @param baseCode ダイアログのベースコード
	 * @param mandatory 新バージョン通知ダイアログで「無視」ボタンを表示するか
	 * @param listener アップデート結果の通知先
	 */
	public AutoUpdater(Activity activity, String title, String gameId, int baseCode, boolean mandatory, UpdateListener listener) {
		this.activity = activity;
		this.title = title;
		this.gameId = gameId;
		this.baseCode = baseCode;
		this.mandatory = mandatory;
		
		this.listener = listener;
	}
	
	/**
	 * 進捗ダイアログを表示する
	 * <br>
	 * 補助メソッドです。
	 * @param message メッセージ
	 */
	final void showProgress(String message) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	
	/**
	 * 進捗ダイアログを非表示にする
	 * <br>
	 * 補助メソッドです。
	 */
	final void dismissProgress() {
		// A second call does nothing, because the reference is cleared after dismissing.
		if (progressDialog == null) {
			return;
		}
		progressDialog.dismiss();
		progressDialog = null;
	}
	
	
	/**
	 * IDに対応するダイアログを構築します。
	 * <p>
	 * 対応しないIDの場合はnullを返します。
	 */
	public Dialog createDialog(final int id, Bundle args) {
		Dialog dialog = null;
		// Dialog ids are offsets from baseCode. With baseCode 100, 111 is the new-version prompt
		// and 112 the completion notice; any other id gives null.
		if (id == baseCode + 11) {
			String message = "アプリケーションの新しいバージョンが見つかりました。";
			// The text passed to onUpdateAvailable is appended after a blank line when it is
			// non-empty.
			if (newVersionInfo != null && !newVersionInfo.isEmpty()) {
				message += "\n\n" + newVersionInfo;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setCancelable(false);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("アップデート", new StartDownloadListener(this));
			// When mandatory is true the negative button is 無視, which ends the flow normally;
			// otherwise キャンセル reports onDownloadError.
			if (mandatory) {
				builder.setNegativeButton("無視", new IgnoreUpdateListener(this));
			} else {
				builder.setNegativeButton("キャンセル", new CancelUpdateListener(this));
			}
			dialog = builder.create();
		} else if (id == baseCode + 12) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setCancelable(false);
			builder.setTitle(title);
			builder.setMessage("アプリケーションのアップデートが完了しました。");
			builder.setPositiveButton("次へ", new FinishUpdateListener(this));
			dialog = builder.create();
		}
	    return dialog;
	}
	/**
	 * APKファイルのダウンロードが完了しました。
	 */
	@Override
	public void onUpdateApkDownloadComplete() {
		log("onUpdateApkDownloadComplete");
		// Posting moves the follow-up work onto the Handler's thread, the one that ran startCheck.
		handler.post(new DownloadCompleteTask(this));
	}
	
	/**
	 * ダイアログ表示前の準備です。
	 * <p>
	 * 処理は行ないません。
	 */
	public void onPrepareDialog(final int id, Dialog dialog, Bundle args) {
	}
	
	/**
	 * 新しいバージョンが見つかりました。
	 */
	@Override
	public void onUpdateAvailable(String info) {
		log("onUpdateAvailable");
		newVersionInfo = info;
		handler.post(new UpdateAvailableTask(this));
	}
	/**
	 * APKファイルのダウンロードに失敗しました。
	 */
	@Override
	public void onUpdateApkDownloadError() {
		log("onUpdateApkDownloadError");
		handler.post(new DownloadErrorTask(this));
	}
	/**
	 * ログを出力します。
	 * <br>
	 * 補助メソッドです。
	 */
	public void log(String msg) {
		VAMarketUtils.logError("[VAMarketAutoUpdater]", msg);
	}
	/**
	 * 新しいバージョンが見つかりませんでした。
	 */
	@Override
	public void noUpdateAvailableNotify() {
		log("noUpdateAvailableNotify");
		handler.post(new NoUpdateTask(this));
	}
	
	/**
	 * 新しいバージョンをチェックします。
	 */
	public void startCheck() {
		try {
			showProgress("アプリケーションの新しいバージョンをチェック中…。");
			
			// 初期化
			handler = new Handler();
			
			// ベースアップデータの初期化と確認開始
			updater = new KineticUpdater(
				activity,
				this,
				VAMarketUtils.versionCheckUrl,
				gameId);
			// The Handler is created before the check starts because every callback posts through
			// it.
			updater.startCheck();
			
		} catch (Exception e) {
			// Any failure while starting ends the flow as if no update existed.
			dismissProgress();
			notifyFinished();
		}
	}
	
	/**
	 * リソースを解放する。
	 */
	public void release() {
		handler = null;
		updater = null;
		activity = null;
	}
	
	/**
	 * 処理中であれば、キャンセル中の進捗ダイアログを表示します。
	 */
	public void onCancelRequested() {
		if (busy) {
			showProgress("処理をキャンセル中…。");
		}
	}
	/**
	 * ビジーダイアログを閉じます。
	 */
	public void hideProgress() {
		dismissProgress();
	}
	
	/**
	 * 最新バージョン通知ダイアログを表示します。
	 */
	public void showNewVersionDialog() {
		VAMarketUtils.showActivityDialog(activity, baseCode + 11);
	}
	
	/**
	 * アップデート関連処理の完了を通知します。
	 */
	public void notifyFinished() {
		// onNoUpdate serves as the general completion signal on the success, error, ignore and
		// no-update paths alike.
		listener.onNoUpdate();
	}
}
