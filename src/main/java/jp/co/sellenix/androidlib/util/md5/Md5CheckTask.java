/*
 * Runs an Md5Checker on an AsyncTask worker while a cancelable progress dialog shows its progress,
 * then reports a CheckStatus to a CheckListener. onPreExecute, on the UI thread, builds the
 * checker from the given entries or from string resources and shows the dialog. doInBackground
 * calls runCheck, which starts the checker, polls it every 100 ms and publishes progress to
 * updateProgress. Completion goes through onPostExecute and handleResult, and cancellation through
 * onCancelled; both end in finish, which closes the dialog, stops the checker and notifies the
 * listener. The listener must be set with setListener before finish runs, or the result is not
 * delivered.
 */
package jp.co.sellenix.androidlib.util.md5;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.io.PathUtil;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * MD5値のチェック処理を別スレッドで実施するためのクラス
 * <p><br>
 * 進捗状況の表示をプログレスバーを使って行うための仕組みを提供し、
 * プログレスバーからのキャンセル処理も実現する。
 */
public class Md5CheckTask extends AsyncTask implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

	/**
	 * MD5値を算出する処理のステータス
	 */
	private CheckStatus status = CheckStatus.None;

	/**
	 * プログレスダイアログの表示、キャンセルボタンで実装
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * MD5値のチェックを実施する処理クラス
	 */
	private Md5Checker checker = null;

	/**
	 * Md5Checkerに渡すチェック方法の指定
	 */
	private boolean fullCheck = true;

	/**
	 * 処理終了、中断時に制御を戻すリスナー
	 */
	private CheckListener listener = null;

	/**
	 * コンテキスト(context)
	 */
	private Context context;

	/**
	 * チェックするファイル名とMD5値(オプション)リスト
	 */
	private String[] checkEntries = null;

	/**
	 * 新しくMD5値チェック処理を開始するためのコンストラクタ
	 * <p><br>
	 * 注）このクラスのインスタンス生成だけでなく、続けて
	 * execute()を呼び出して呼び出し元も別スレッドで
	 * 並行して処理を継続すること。また一回のexecuteで実行できるMD5値
	 * チェック処理は一つであることに注意する。
	 * 
	 * @param context コンテキスト。MD5値チェックを実行するためアプリケーションのContextを設定する。
	 * @param fullCheck Md5Checkerに渡すチェック方法の指定
	 * @param checkEntries MD5値のチェックをするファイルと、期待値をペアにした文字列。nullの場合はリソースから読み出す
	 */
	public Md5CheckTask(Context context, boolean fullCheck, String[] checkEntries) {
		super();
		this.context = context;
		this.fullCheck = fullCheck;
		this.checkEntries = checkEntries;
	}
	/**
	 * 検査処理結果を元にUIプロセスに制御を返す関数
	 * <p><br>
	 * 注）状態に依らず呼び出し元へ通知する関数
	 */
	private void finish() {
		// Dismissing the dialog triggers onDismiss, which by this point sees a final status and so
		// does not cancel again.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (checker != null) {
			checker.stop();
			checker = null;
		}
		if (listener != null) {
			// The listener is cleared right after the call, so it is notified at most once even if
			// finish runs again.
			listener.onCheckFinished(getCheckStatus());
			setListener(null);
		}
		if (checkEntries != null) {
			checkEntries = null;
		}
	}

	/**
	 * Md5Checkerのインスタンスを作成するメソッド。
	 * <p><br>
	 * チェックするリストが空の場合はnullを返して、MD5値チェック処理は実施されなかったことを示す。MD5値
	 * 算出用のMd5Checkerクラスのインスタンスを生成するために以下のことを実施する。
	 * <p><br>
	 * １）リストが無い場合はstring.xmlのcheck_md5_??から最大１１個までのエントリを読み出す
	 * <p><br>
	 * ２）各エントリの文字列を解析してMD5値を算出したいファイルパスを加える
	 * 
	 * @return Md5Checkerインスタンス、nullの場合は、チェックする対象が存在しない
	 */
	private Md5Checker createChecker() {
		Md5Checker ret = null;
		if (context != null) {
			int count = 0;
			/*
			 * 整合チェックするファイルと、そのファイルのMD5値リストがなければ作成する
			 */
			if (this.checkEntries == null) {
				// Without supplied entries, the eleven CHECK_MD5 resources are read in order as
				// the list.
				int[] resIds = {
						AppResources.CHECK_MD5_1,
						AppResources.CHECK_MD5_2,
						AppResources.CHECK_MD5_3,
						AppResources.CHECK_MD5_4,
						AppResources.CHECK_MD5_5,
						AppResources.CHECK_MD5_6,
						AppResources.CHECK_MD5_7,
						AppResources.CHECK_MD5_8,
						AppResources.CHECK_MD5_9,
						AppResources.CHECK_MD5_10,
						AppResources.CHECK_MD5_11 };
				count = resIds.length;
				if (count <= 0) {
					return null;
				}
				checkEntries = new String[ count ];
				count = 0;
				for (int i = 0; i < checkEntries.length; i++) {
					// Counting stops at the first blank entry, so resources after a gap are
					// ignored. For example, if the third is empty only the first two are checked.
					checkEntries[i] = ((String) context.getResources().getText( resIds[i] )).trim();
					if (checkEntries[i] == null || checkEntries[i].trim().length() <= 0) {
						break;
					}
					count++;
				}
				if (count <= 0) {
					LogUtil.debug("TaskCheckMD5::getCheckThread() : string.xmlのcheck_md5_??のキーに設定値が無かったので、MD5チェック処理は行いません。");
					return ret;
				}
			}
			else {
				count = 0;
				// Supplied entries follow the same rule: only the leading run of non-blank strings
				// is used.
				for (int i = 0; i < checkEntries.length; i++) {
					if (checkEntries[i] == null || checkEntries[i].trim().length() <= 0) {
						break;
					}
					count++;
				}
				if (count <= 0) {
					LogUtil.debug("TaskCheckMD5::getCheckThread() : 新機能list.txt の　check_md5_??のキーに設定値が無かったので、MD5チェック処理は行いません。");
					return ret;
				}
			}
			/*
			 * Md5Checkerのインスタンスを生成してから要求の対象ファイルを追加
			 */
			ret = new Md5Checker( context, fullCheck );
			// Each entry is split at its last colon into a path under EngineCore.sdDataPath and
			// the expected MD5. For example "data/a.bin : xyz" gives the path data/a.bin and the
			// expected value xyz. An entry without a colon is logged and skipped.
			for (int i = 0; i < count; i++) {
				int divider = checkEntries[i].lastIndexOf(":");
				if (divider < 0) {
					LogUtil.error( "string.xmlのcheck_md5_??の設定に誤りがあります[" + checkEntries[i] + "]" );
				}
				else {
					String fullpath = PathUtil.joinPath( EngineCore.sdDataPath,
							checkEntries[i].substring(0, divider).trim() );
					String md5 = checkEntries[i].substring(divider + 1, checkEntries[i].length()).trim();
					ret.addFile2( fullpath, md5 );
					LogUtil.debug("MD5値チェック[" + fullpath + "]=[" + md5 + "]" );
				}
			}
		}
		else {
			LogUtil.error("TaskCheckMD5::getCheckThread() : コンテキストが取得できないので、MD5チェック情報が取得できませんでした。");
		}
		return ret;
	}

	/**
	 * バックグラウンドでMD5値チェック処理を実行し、終了するまで進捗を通知する
	 */
	protected Boolean runCheck(Void... params) {
		Boolean result;
		// Having no checker means there is nothing to check, and that is reported as OK rather
		// than as an error.
		if (checker == null) {
			LogUtil.debug("TaskCheckMD5::doInBackground() : MD5チェック処理を行う必要が無いようなので即刻抜ける");
			status = CheckStatus.OK;
			result = true;
		}
		else {
			checker.start();
			try {
				// Polling ends when the task is cancelled or the checker stops. An interrupt from
				// cancel(true) during the sleep ends the wait through InterruptedException.
				while ( !isCancelled() && checker.isRunning())
				{
					Thread.sleep(100);
					Thread.yield();
					// publishProgress hands the value to onProgressUpdate on the UI thread.
					publishProgress( new Integer[]{ checker.getProgress() } );
				}
			}
			catch(InterruptedException e) {
				if (EngineCore.debugMode) {
					e.printStackTrace();
				}
			}
			// If polling ended because the checker finished, the bar is pushed to 100. Otherwise
			// the checker is still running and is stopped here.
			if (checker.isRunning() == false) {
				LogUtil.debug("TaskCheckMD5::doInBackground() : MD5チェック処理は完了しました(結果が正しいとはこの時点では分かりません)");
				publishProgress( new Integer[]{ 100 } );
			}
			else {
				LogUtil.debug("TaskCheckMD5::doInBackground() : MD5チェック処理は中断されました");
				checker.stop();
			}
			/*
			 * 処理結果をチェックする
			 */
			if ( isCancelled() ) {
				// Cancellation is checked first, so a checker stopped by cancel is not reported as
				// NG.
				status = CheckStatus.Cancel;
			}
			else if ( checker.isAllOk() ) {
				status = CheckStatus.OK;
			}
			else {
				// In debug mode, each failed file is logged with its 1-based position in the check
				// list.
				status = CheckStatus.NG;
				if (EngineCore.debugMode) {
					Md5Checker chk = checker;
					int fileCount = chk.getFileCount();
					for (int j = 0; j < fileCount; j++) {
						if ( chk.isFileOk( j ) == false ) {
							LogUtil.error( "[" + (j + 1) + "番目]ファイル破損[" + chk.getFile(j).path + "]" );
						}
					}
				}
			}
			result = true;
		}
		return result;
	}
	/**
	 * MD5値を算出する処理のステータスを返す
	 *   
	 * @return MD5値を算出する処理のステータス
	 */
	public CheckStatus getCheckStatus() {
		return status;
	}

	/**
	 * 処理完了時に呼び出し元へ制御を返す
	 */
	protected void handleResult(Boolean result) {
		LogUtil.debug("TaskCheckMD5::onPostExecute()");
		finish();		// リスナーへ結果を通知する
	}

	/**
	 * 処理後、処理結果を元にUIプロセスに制御を返す関数を設定する
	 * 
	 * @param listener 処理後どのUIに制御を返すのかを実装するクラス
	 */
	public void setListener(CheckListener listener) {
		this.listener = listener;
	}

	/**
	 * プログレスバーに進捗を反映する
	 */
	protected void updateProgress(Integer... progress) {
		// Updates that arrive after finish has cleared the dialog, or when no dialog was created,
		// are dropped.
		if (progressDialog != null) {
			progressDialog.setProgress( progress[0] );
		}
	}

	/**
	 * @see android.os.AsyncTask#doInBackground(Object[])
	 */
	@Override
	protected Object doInBackground(Object... params) {
		// runCheck is called with no arguments, and its Boolean result is passed on to
		// onPostExecute.
		Object result = runCheck();
		return result;
	}

	/**
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		LogUtil.debug("TaskCheckMD5::onCancel()　：　MD5チェックのプログレスバーダイアログのキャンセル");
		// cancel(true) interrupts the worker and makes AsyncTask call onCancelled instead of
		// onPostExecute.
		cancel(true);
	}

	/**
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		LogUtil.debug("TaskCheckMD5::onCancelled()");
		// Cancel is set before finish, so both the listener and the check in onDismiss see the
		// final status.
		status = CheckStatus.Cancel;
		finish();
	}

	/**
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		LogUtil.debug("TaskCheckMD5::onDismiss()　：　MD5チェックのプログレスバーダイアログが閉じた");
		// Only a dismissal while the check is still running counts as a user cancel. Dismissals
		// caused by finish come after status has left InProcess.
		if (getCheckStatus() == CheckStatus.InProcess && !isCancelled()) {
			this.onCancel( dialog );
		}
	}

	/**
	 * @see android.os.AsyncTask#onPostExecute(Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		// Both branches of runCheck return a Boolean, so the cast holds.
		handleResult((Boolean) result);
	}

	/**
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		/*
		 * 前回のチェック処理が残っているか、
		 * プログレスバーが表示されている場合は一度中断しておく
		 */
		if (this.checker != null) {
			// Any checker and dialog left from an earlier run are stopped and cleared before new
			// ones are built.
			this.checker.stop();
		}
		this.checker = null;
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		this.progressDialog = null;
		/*
		 * 新しく今回のチェック処理を開始してプログレスバーを表示する
		 */
		this.status = CheckStatus.InProcess;
		// status becomes InProcess before the dialog exists, which lets onDismiss treat a user
		// dismissal as a cancel.
		this.checker = createChecker();
		if (this.checker == null) {
			// With nothing to check, no dialog is shown and runCheck reports OK at once.
			this.progressDialog = null;
			LogUtil.debug("TaskCheckMD5::onPreExecute() : MD5チェック処理を行うファイルリストがstring.xmlに記述されていませんでした");
		}
		else {
			this.progressDialog = new ProgressDialog(context);
			this.progressDialog.setTitle("ゲームデータをチェック中です");
			this.progressDialog.setMessage("");
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The back action can cancel the dialog and reach onCancel, while touches outside it
			// are ignored. The bar runs from 0 to 100 to match the final value that runCheck
			// publishes.
			this.progressDialog.setCancelable(true);
			this.progressDialog.setOnCancelListener(this);
			this.progressDialog.setOnDismissListener(this);
			this.progressDialog.setMax( 100 );
			this.progressDialog.setProgress( 0 );
			this.progressDialog.setCanceledOnTouchOutside( false );
			this.progressDialog.show();
			LogUtil.debug("TaskCheckMD5::onPreExecute() : MD5チェック処理を開始します");
		}
	}

	/**
	 * @see android.os.AsyncTask#onProgressUpdate(Object[])
	 */
	@Override
	protected void onProgressUpdate(Object... progress) {
		// publishProgress was given an Integer[], which Java passes as the varargs array itself,
		// so the cast back to Integer[] holds.
		updateProgress((Integer[]) progress);
	}

}
