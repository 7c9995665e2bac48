/*
 * Drives a download run from an Activity. start stores the parameters, then starts and binds the
 * download service, and the connection begins the transfer with those parameters. Each pollStatus
 * call reads the service state and shows a spinner or a horizontal progress dialog. Before
 * transferring it asks for confirmation after a free-space check. On a final state it unbinds,
 * stops the service and shows a result dialog. Result dialogs are built and refreshed through
 * createDialog and updateDialog at ids offset from dialogBaseId, and their buttons lead to the
 * DownloadCallback.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import java.io.File;

import jp.co.talrovo.VAMarketLib.VAMarketException;
import jp.co.talrovo.VAMarketLib.VAMarketUtils;

public class DownloadManager {
	/**
	 * Run parameters saved by start and read by DownloadServiceConnection when it calls
	 * startDownload.
	 */
	String serverUrl = null;
	String title = null;
	String appId = null;
	String appVersion = null;
	String marketId = null;
	int downloadType = 0;
	String fileName = null;
	String saveDir = null;
	
	/**
	 * Base of the five dialog ids: +20 finished, +21 failed, +22 cancelled, +23 confirm download,
	 * +24 insufficient space.
	 */
	private int dialogBaseId = 0;
	int timeoutMs = 0;
	int maxRetries = 0;
	boolean cellularAllowed = false;

	/**
	 * Set by start; the notify methods and pollStatus use it without a null check, so start must
	 * run first.
	 */
	private DownloadCallback callback = null;

	String packageName = null;

	private String errorMessage = null;

	/**
	 * While true pollStatus does nothing; set when the confirmation dialog is shown, cleared by
	 * startTransfer or cancelDownload.
	 */
	private boolean timerPaused = false;

	public ProgressDialog progressDialog = null;

	/**
	 * Service state (1, 2 or 3) the current progress dialog was shown for, or 0 after
	 * dismissProgress, so a dialog is rebuilt only when the state changes.
	 */
	public int progressState = 0;

	/**
	 * Set on connection, nulled by unbindAndStop or disconnection; while null, pollStatus and
	 * stopService do nothing.
	 */
	VAMarketDownloadService3 service = null;
	private boolean active = false;
	public ServiceConnection serviceConnection = new DownloadServiceConnection(
			this);
	private DialogInterface.OnClickListener cancelListener = new ServiceStopListener(
			this);

	/**
	 * Uses 1024-based units with two truncated decimals, each taken from the next smaller whole
	 * unit: 5,500,000 gives 5371 KB, then 5 MB and 537100/1024 % 100 = 24, so "5.24MB".
	 */
	private String formatSize(long downloadedBytesL) {
		if (downloadedBytesL < 1024) {
			return String.valueOf(downloadedBytesL) + " byte";
		} else if (downloadedBytesL < 1024 * 1024) {
			return String.format("%d.%02dKB", downloadedBytesL / 1024,
					(downloadedBytesL * 100 / 1024) % 100);
		} else if (downloadedBytesL < 1024 * 1024 * 1024) {
			return String.format("%d.%02dMB", (downloadedBytesL / 1024) / 1024,
					((downloadedBytesL / 1024) * 100 / 1024) % 100);
		} else {
			return String.format("%d.%02dGB",
					((downloadedBytesL / 1024) / 1024) / 1024,
					((downloadedBytesL / 1024) / 1024) * 100 / 1024 % 100);
		}
	}

	/**
	 * dismissProgress nulls the field first, so a new spinner is always built; callers set
	 * progressState afterwards because dismissProgress zeroes it.
	 */
	private void showProgress(Context c, String message) {
		dismissProgress();
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(c);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

	/**
	 * Horizontal bar whose negative button runs the listener; pollStatus passes cancelListener and
	 * then overrides max and progress from the service.
	 */
	private void showCancellableProgress(Context c, String title,
			String message, DialogInterface.OnClickListener listener) {
		dismissProgress();
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(c);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル",
					listener);
			progressDialog.setMax(100);
			progressDialog.show();
			VAMarketUtils.logDebug("show progress");
		}
	}

	private void log(String str) {
		VAMarketUtils.logError("[VAMarketDownloader3]", str);
	}

	/**
	 * Relays for the dialog button listeners; each needs callback, which start sets.
	 */
	final void notifyReady() {
		this.callback.onReady();
	}

	final void notifyComplete() {
		this.callback.onComplete2();
	}

	final void notifyError() {
		this.callback.onError();
	}

	/**
	 * Run by the confirmation dialog's start button: lets the next pollStatus call act again and
	 * calls the service's pauseDownload if a service is still bound.
	 */
	final void startTransfer() {
		timerPaused = false;
		if (service != null)
			service.pauseDownload();
	}

	/**
	 * Run when the confirmation dialog is declined or cancelled: resumes polling and asks the
	 * service to cancel, so later polls read whatever state it then reports.
	 */
	final void cancelDownload() {
		timerPaused = false;
		stopService();
	}

	/**
	 * Zeroes progressState even with no dialog, so the next poll shows the dialog for the current
	 * state again.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			VAMarketUtils.logDebug("dismiss progress");
		}
		progressState = 0;
	}

	/**
	 * Builds the dialog for one of the five ids with the title and a placeholder message that
	 * updateDialog replaces; any other id returns null. Only the +23 confirmation dialog can be
	 * cancelled, and not by touching outside it.
	 */
	public Dialog createDialog(Activity activity, int id, Bundle args) {
		Dialog dialog = null;

		// VAMarket INFO DOWNLOADING FINISHED
		if (id == dialogBaseId + 20) {
			AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
			builder2.setCancelable(false);
			builder2.setTitle(title);

			builder2.setMessage("dummy");
			builder2.setPositiveButton("OK", new CompleteListener(this));
			dialog = builder2.create();
			// VAMarket INFO DOWNLOADING FAILED
		} else if (id == dialogBaseId + 21) {
			AlertDialog.Builder builder3 = new AlertDialog.Builder(activity);
			builder3.setCancelable(false);
			builder3.setTitle(title);

			builder3.setMessage("dummy");
			// The failure dialog's button leads to onComplete2 through ErrorExitListener.
			builder3.setPositiveButton("アプリを終了する",
					new ErrorExitListener(this));
			dialog = builder3.create();
			// VAMarket INFO CANCEL DOWNLADING FINISHED
		} else if (id == dialogBaseId + 22) {
			AlertDialog.Builder builder4 = new AlertDialog.Builder(activity);
			builder4.setCancelable(false);
			builder4.setTitle(title);

			builder4.setMessage("dummy");
			// The cancellation dialog's button leads to onError.
			builder4.setPositiveButton("アプリを終了する", new DeleteDataListener(this));
			dialog = builder4.create();

			// VAMarket INFO START DOWNLOADING DIALOG
		} else if (id == dialogBaseId + 23) {
			AlertDialog.Builder builder5 = new AlertDialog.Builder(activity);
			builder5.setCancelable(true);
			builder5.setTitle(title);

			builder5.setMessage("dummy");
			// Start leads to startTransfer; the negative button and cancelling the dialog both
			// lead to cancelDownload.
			builder5.setPositiveButton("ダウンロード開始", new StartDownloadListener(
					this));
			builder5.setNegativeButton("キャンセル", new DownloadCancelListener(this));
			builder5.setOnCancelListener(new DialogCancelListener(this));
			dialog = builder5.create();
			dialog.setCanceledOnTouchOutside(false);

			// VAMarket INFO DISK FULL
		} else if (id == dialogBaseId + 24) {
			AlertDialog.Builder builder6 = new AlertDialog.Builder(activity);
			builder6.setCancelable(false);
			builder6.setTitle(title);

			builder6.setMessage("dummy");
			// The insufficient-space dialog's button leads to onComplete2.
			builder6.setPositiveButton("アプリを終了する", new AppExitListener(this));
			dialog = builder6.create();
		}
		return dialog;
	}

	public void pause() {
		active = true;
	}

	/**
	 * Sets the message from the "message" key of args for any of the five ids. Null args or a
	 * missing key keep the current text, and other ids are ignored. The cast assumes createDialog
	 * built the dialog.
	 */
	public void updateDialog(int id, Dialog dialog, Bundle args) {
		if (id == dialogBaseId + 20) {
			if (args != null) {
				String message = args.getString("message");
				if (message != null) {
					((AlertDialog) dialog).setMessage(message);
				}
			}

		} else if (id == dialogBaseId + 21) {
			if (args != null) {
				String message = args.getString("message");
				if (message != null) {
					((AlertDialog) dialog).setMessage(message);
				}
			}
		} else if (id == dialogBaseId + 22) {
			if (args != null) {
				String message = args.getString("message");
				if (message != null) {
					((AlertDialog) dialog).setMessage(message);
				}
			}
		} else if (id == dialogBaseId + 23) {
			if (args != null) {
				String message = args.getString("message");
				if (message != null) {
					((AlertDialog) dialog).setMessage(message);
				}
			}
		} else if (id == dialogBaseId + 24) {
			if (args != null) {
				String message = args.getString("message");
				if (message != null) {
					((AlertDialog) dialog).setMessage(message);
				}
			}
		}
	}

	/**
	 * States 1 to 3 keep a matching progress dialog, 8 asks for confirmation, and 4 to 7 end the
	 * run through unbindAndStop. Because that nulls service, later calls do nothing.
	 */
	public void pollStatus(Activity activity) {
		if (!timerPaused) {
			VAMarketUtils.logDebug("timer_proc");

			Context applicationContext = activity.getApplicationContext();
			if (service != null) {
				// state codes reported by the download service
				int downloadState = service.getDownloadStatus();
				if (downloadState == 1) { // checking for latest data
					// The progressState guard stops a repeated state from rebuilding the dialog on
					// every call.
					if (progressState != 1) {
						showProgress(activity, "最新データをチェック中…");
						progressState = 1;
					}
				} else if (downloadState == 2) { // downloading
					if (progressState != 2) {
						VAMarketUtils.logDebug("1");
						showCancellableProgress(activity, title,
								"必要なデータをダウンロードしています…。", cancelListener);
						progressState = 2;
					}
					// Refreshed on every poll: max comes from getLastErrorCode and progress from
					// getFileCount.
					progressDialog.setMax(service.getLastErrorCode());
					progressDialog.setProgress(service.getFileCount());
				} else if (downloadState == 3) { // checking downloaded files
					if (progressState != 3) {
						showProgress(activity, "ダウンロードしたファイルをチェック中…");
						progressState = 3;
					}
				} else if (downloadState == 8) { // waiting for the user to confirm
					// Acts only while isPaused is true. Setting timerPaused makes the confirmation
					// dialog appear once and keeps polling idle until the user answers.
					if (service.isPaused()) {
						service.resumeDownload();
						timerPaused = true;
						dismissProgress();

						long remain = service.getDownloadedBytes();
						long total = service.getTotalBytes();
						long avail = VAMarketUtils.getAvailableBytes(saveDir);
						// If free space is below the total size, for example 100 MB free against
						// 150 MB, the run ends with the +24 dialog instead of asking.
						if (avail < total) { // disk full detected
							unbindAndStop(applicationContext);

							Bundle args = new Bundle();
							args.putString(
									"message",
									"空き容量が足りません！\n\nアプリケーションに必要なデータがダウンロード出来ませんでした。必要のないデータを削除してから再度お試し下さい。");
							VAMarketUtils.showActivityDialogWithArgs(activity,
									dialogBaseId + 24, args);
						} else {
							Bundle args = new Bundle();
							// When the downloaded and total byte counts are equal, the first
							// message shows that size; otherwise the second shows the total after
							// a remaining label.
							if (total == remain)
								args.putString(
										"message",
										"アプリケーションに必要なデータをダウンロードします。よろしいですか？\n\n"
												+ "ダウンロード："
												+ formatSize(remain)
												+ "\n"
												+ "空き容量:" + formatSize(avail) +

												"\n\nダウンロードには時間がかかることがあります。Wi-Fi 回線でのダウンロードを推奨します。");
							else
								args.putString(
										"message",
										"アプリケーションに必要なデータをダウンロードします。よろしいですか？\n\n"
												+ "ダウンロード： 残り "
												+ formatSize(total)
												+ "\n"
												+ "空き容量:" + formatSize(avail) +

												"\n\nダウンロードには時間がかかることがあります。Wi-Fi 回線でのダウンロードを推奨します。");
							VAMarketUtils.showActivityDialogWithArgs(activity,
									dialogBaseId + 23, args);
						}
					}
				} else if (downloadState == 4) { // finished
					dismissProgress();
					unbindAndStop(applicationContext);

					Bundle args = new Bundle();
					args.putString("message", "ダウンロードが完了しました！");
					VAMarketUtils.showActivityDialogWithArgs(activity,
							dialogBaseId + 20, args);
				} else if (downloadState == 5) { // error
					dismissProgress();
					// Read before unbindAndStop nulls service.
					errorMessage = service.getErrorMessage();
					unbindAndStop(applicationContext);

					Bundle args = new Bundle();
					args.putString("message", errorMessage);
					VAMarketUtils.showActivityDialogWithArgs(activity,
							dialogBaseId + 21, args);
				} else if (downloadState == 6) { // cancelled
					dismissProgress();
					unbindAndStop(applicationContext);

					Bundle args = new Bundle();
					args.putString("message", "ダウンロードをキャンセルしました。");
					VAMarketUtils.showActivityDialogWithArgs(activity,
							dialogBaseId + 22, args);
				} else if (downloadState == 7) { // no download needed
					// Nothing to download: reports onReady directly, with no dialog.
					log("DOWNLOAD_STATE_NOT_NEEDED");
					dismissProgress();
					unbindAndStop(applicationContext);
					callback.onReady();
				}
			}
		}
	}

	/**
	 * Nulls service so polling stops. Android throws if the connection was never bound, so call
	 * this only after start has bound it.
	 */
	public void unbindAndStop(Context applicationContext) {
		VAMarketUtils.logError("[download]", "unbind");
		applicationContext.unbindService(serviceConnection);
		applicationContext.stopService(new Intent(applicationContext,
				VAMarketDownloadService3.class));
		service = null;
	}

	/**
	 * Stores the parameters and resolves the save directory. With skipCheckIfAlreadyReady it
	 * reports onReady at once; otherwise it starts and binds the service, and the transfer begins
	 * once the service connects.
	 */
	public void start(Context context, String serverUrl, String title,
			String appId, String appVersion, String marketId, int downloadType,
			String fileName, String saveDir, boolean cellularAllowed,
			int dialogBaseId, int timeoutMs, int maxRetries,
			DownloadCallback callback, boolean skipCheckIfAlreadyReady) throws VAMarketException {
		Context applicationContext = context.getApplicationContext();
		this.serverUrl = serverUrl;
		this.title = title;
		this.appId = appId;
		this.appVersion = appVersion;
		this.marketId = marketId;
		this.downloadType = downloadType;
		this.fileName = fileName;
		this.saveDir = saveDir;
		this.cellularAllowed = cellularAllowed;
		this.dialogBaseId = dialogBaseId;
		this.timeoutMs = timeoutMs;
		this.maxRetries = maxRetries;
		this.callback = callback;
		this.packageName = context.getPackageName();
		// With no saveDir the app's external files directory is used; if that is null,
		// VAMarketException is thrown before any service starts.
		if (this.saveDir == null) {
			File dir = context.getExternalFilesDir(null);
			if (dir == null)
				throw new VAMarketException("SD カードがマウントされていません。");
			this.saveDir = dir.toString();
		}


		if (skipCheckIfAlreadyReady) {
			this.callback.onReady();
		} else {
			// startService must come first: bindService with flags 0 does not create the service,
			// so it connects only once the service is started.
			applicationContext.startService(new Intent(applicationContext,
					VAMarketDownloadService3.class));
			applicationContext.bindService(new Intent(applicationContext,
							VAMarketDownloadService3.class), serviceConnection,
					0);

			VAMarketUtils.logError("[download]", "bind");
		}

	}

	/**
	 * Dismisses any progress dialog; with progressState reset, the next poll rebuilds it for the
	 * current state.
	 */
	public void resume() {
		this.dismissProgress();
		active = false;
	}

	public void onIdle() {
	}

	/**
	 * Asks the bound service to cancel; does nothing when none is bound.
	 */
	public void stopService() {
		if (service != null)
			service.cancelDownload();
	}
}
