/*
 * Runs a license check as three phases, driven by repeated startCheck calls: an AuthDialog, then
 * an AutoUpdater check, then a DownloadManager content download. The phase comes from
 * inDialogPhase and the inherited state. It is the auth phase while inDialogPhase is false, then
 * the update phase while state is at most 5 and the download phase while it is at most 6; any
 * higher state is forced to 50. Listener callbacks from the three components move the phase
 * forward by setting those fields. createDialog, prepareDialog, shouldCallOnPause and release each
 * route to whichever component owns the current phase. isLicensed, isStartReady and isResumeReady
 * all report true once state reaches 30.
 */
package jp.co.sellenix.androidlib.license;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;

import jp.co.talrovo.VAMarketLib.VAMarketException;
import jp.co.talrovo.VAMarketLib.VAMarketUtils;
import jp.co.talrovo.VAMarketLib.Downloader.DownloadCallback;
import jp.co.talrovo.VAMarketLib.Downloader.DownloadManager;
import jp.co.talrovo.VAMarketLib.auth.AuthDialog;
import jp.co.talrovo.VAMarketLib.auth.AuthListener;
import jp.co.talrovo.VAMarketLib.updater.AutoUpdater;
import jp.co.talrovo.VAMarketLib.updater.UpdateListener;

public class LicenseChecker2 extends LicenseChecker implements
		DownloadCallback, AuthListener, UpdateListener {

	/**
	 * Holds the drawable id from IconResources; it is passed to DownloadManager.start in the
	 * download phase.
	 */
	private final static int LAYOUT_ID = IconResources.iconRes;
	private Context appContext = null;
	private InputSnapshot config = null;
	private int versionCode = 0;
	private Activity activity = null;
	/**
	 * Shared by all instances. It is set once, from the app's external files directory, during the
	 * download phase, and this class never resets it.
	 */
	public static String cacheDir = null;

	// authDialog->AutoUpdate->download の順番

	/**
	 * コンストラクタ
	 * 
	 * @param activity
	 *            ライセンスチェックの親となるアクティビティ
	 * @param params
	 *            パラメーター（5個以上必要）
	 */

	public LicenseChecker2(Activity activity, String[] params, int timeoutMS) {
		super(activity);
		this.showProgress = false;
		// A null array or one with fewer than five entries fails at once, before any component is
		// built, because the InputSnapshot below reads params[0] to params[4].
		if (params == null)
			throw new RuntimeException("パラメーターが不正です");
		if (params.length < 5)
			throw new RuntimeException("パラメーターが不正です");
		appContext = activity.getApplicationContext();
		this.activity = activity;
		// Read manifest
		PackageManager pm = this.context.getPackageManager();
		try {
			// If the package is not found, versionCode stays 0 and is still passed to the
			// downloader.
			PackageInfo pinf = pm.getPackageInfo(context.getPackageName(), 128);
			versionCode = pinf.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		this.config = new InputSnapshot(this, params[0], params[1], params[2],
				params[3], params[4], timeoutMS);
		// Must run after config is built, because it reads sid, deviceId and siteName from it.
		resetState2();
	}

	/*
	 * フレームワークオブジェクトの再構築とステータスの初期化
	 */
	private void resetState2() {
		VAMarketUtils.debugEnabled = false;
		VAMarketUtils.initialize(appContext, 1000);
		VAMarketUtils.createShortcut(config.sid, config.deviceId, config.siteName);
		inDialogPhase = false;
		finishRequested = false;
		downloadDone = false;
		downloadStopped = false;
	}

	/**
	 * ダウンロードの進捗を取得します。
	 */
	final void pollDownloader() {
		// ReminderHandler calls this every 16 ms. It does nothing once onReady, onComplete2,
		// onError or release has cleared the downloader.
		if (downloader != null) {
			downloader.pollStatus(this.activity);
		}
	}

	// -----------------------
	// 内部スイッチ
	// -----------------------
	private boolean inDialogPhase = false;
	private boolean finishRequested = false;
	private boolean downloadDone = false;
	private boolean downloadStopped = false;

	// -----------------
	// コンポーネント保持
	// -----------------
	private AuthDialog dialogController = null;
	private AutoUpdater noticeController = null;
	private DownloadManager downloader = null;

	/**
	 * Package-visible so ReminderHandler can check it: a non-null value keeps the polling loop
	 * going, and shouldCallOnPause nulls it to stop the loop after its next message.
	 */
	ReminderHandler retryHandler = null;

	@Override
	public Dialog createDialog(int dialogId, Bundle parameter) {
		/*
		 * ダイアログは各フェーズ用のものを出し分けます。
		 */
		if (!this.inDialogPhase) {
			// Returns null when the current phase has no component yet, or when state is above 6.
			if (dialogController != null)
				return dialogController.createDialog(dialogId, parameter);
		} else if (this.state <= 5) {
			if (noticeController != null)
				return noticeController.createDialog(dialogId, parameter);
		} else if (this.state <= 6) {
			if (downloader != null) {
				return downloader.createDialog(this.activity, dialogId,
						parameter);
			}
		}
		return null;
	}

	@Override
	public void onComplete() { // authDialogからの終了通知
		/*
		 * ライセンス確認ダイアログからコール バックがあった場合は、ステータスを更新して、 startCheckへの次回のアクセスで、
		 * アップデート確認フェーズ以降に進むようにします。
		 */
		this.inDialogPhase = true;
		// Example: the next startCheck sees inDialogPhase true and state 5, so it builds the
		// AutoUpdater and calls its startCheck.
		this.state = 5;
	}

	@Override
	public void prepareDialog(int dialogId, Dialog dialog, Bundle parameter) {
		/*
		 * 現在のフェーズのダイアログを更新します。
		 */
		if (!this.inDialogPhase) {
			if (dialogController != null) {
				dialogController.prepareDialog(dialogId, dialog, parameter);
			}
		} else if (this.state <= 5) {
			if (noticeController != null) {
				noticeController.onPrepareDialog(dialogId, dialog, parameter);
			}
		} else if (this.state <= 6) {
			if (downloader != null)
				downloader.updateDialog(dialogId, dialog, parameter);
		}
		return;
	}

	@Override
	protected boolean isLicensed(Activity activity, Bundle savedInstanceState) {
		// Example: state 50 set by onReady gives true, and state 40 set after a VAMarketException
		// in startCheck also gives true, since 40 is above 30.
		return (this.state >= 30);
	}

	@Override
	protected boolean isLicensedIntent(Intent intent) {
		return true;
	}

	@Override
	public void onDownloadError() {
		finishRequested = true;
	}

	@Override
	public void onNoUpdate() {
		finishRequested = true;
		// Moves to the download phase: the next startCheck sees state 6 and builds the
		// DownloadManager.
		this.state = 6;
	}

	@Override
	public void onReady() {
		this.downloader = null;
		this.downloadDone = true;
		// Above 6, so later startCheck calls take the final branch, and isLicensed returns true.
		this.state = 50;
	}

	@Override
	public void onComplete2() {
		this.downloadStopped = true;
		this.downloader = null;
		// release nulls activity, so a callback that arrives after release finishes nothing.
		if (this.activity != null) {
			this.activity.finish();
		}
	}

	@Override
	public void onError() {
		this.downloadStopped = true;
		this.downloader = null;
		if (this.activity != null) {
			this.activity.finish();
		}
	}

	@Override
	public void checkPackage() {
		super.checkPackage();
		// Read manifest
		PackageManager pm = this.context.getPackageManager();
		try {
			PackageInfo pinf = pm.getPackageInfo(context.getPackageName(), 4096);
			// Appends one debug line for each requested permission whose name contains
			// CHECK_LICENSE.
			for (int i = 0; i < pinf.requestedPermissions.length; i++) {
				if (pinf.requestedPermissions[i].indexOf("CHECK_LICENSE") != -1) {
					this.debugLog += "Permission:CHECK_LICENSE enabled\n";
				}
			}
		} catch (PackageManager.NameNotFoundException e1) {
		}
		if (eventMode) {
			this.debugLog += "Checker: EventMode Flag ON！！\n";
		}
	}

	@Override
	public final int getCheckerType() {
		return 5;
	}

	@Override
	public synchronized void startCheck() {
		try {
			// Each call acts only on the current phase; later calls pick up phase changes made by
			// the listener callbacks.
			if (!this.inDialogPhase) {
				// ----------------
				// ライセンス認証ダイアログフェーズ
				// ----------------
				if (dialogController == null) {
					// Built on the first auth-phase call; later auth-phase calls reuse it.
					dialogController = new AuthDialog(this.activity,
							this.config.apiKey, 1000, false, this);
				}
				dialogController.dismiss();
			} else if (this.state <= 5) {
				// ----------------------
				// アップデート確認ダイアログフェーズ
				// ----------------------
				if (noticeController == null) {
					noticeController = new AutoUpdater(this.activity,
							this.config.sid, this.config.apiKey, 1000,
							true, this);
					// The first update-phase call creates and starts the updater; later calls in
					// the same phase call onCancelRequested on it instead.
					noticeController.startCheck();
				} else {
					noticeController.onCancelRequested();
				}
			} else if (this.state <= 6) {
				// ---------------------
				// コンテンツダウンロードフェーズ
				// ---------------------
				if (!downloadStopped) {
					// Skipped once onComplete2 or onError has set downloadStopped. The first call
					// starts a DownloadManager with the config keys, versionCode and the
					// ___DL.json name, and later calls call pause on it.
					if (downloader == null) {
						downloader = new DownloadManager();
						downloader.start(this.activity, this.config.siteName,
								this.config.sid, this.config.accessKey, this.config.apiKey,
								this.config.downloadKey, this.versionCode,
								"___DL.json", null, true,
								1000, 1000,
								LAYOUT_ID, this, false);
					} else {
						downloader.pause();
					}
				}
				// SDカードのパス取得
				if (cacheDir == null) {
					// With no external files directory, the VAMarketException thrown here is
					// caught below, which sets state 40 and the message.
					File externalFilesDir = context.getExternalFilesDir(null);
					if (externalFilesDir == null)
						throw new VAMarketException(
								"SD カードがマウントされていません。");
					cacheDir = externalFilesDir.toString();
				}
				// Started once with no delay; ReminderHandler then reposts itself every 16 ms to
				// poll the downloader.
				if (retryHandler == null) {
					retryHandler = new ReminderHandler(this);
					retryHandler.scheduleDelayed(0);
				}
			} else {
				// Any state above 6 while inDialogPhase is true is set to 50.
				this.state = 50;
			}
		} catch (VAMarketException e) {
			// 40 is at least 30, so isLicensed and the ready checks then return true; message
			// keeps the exception text.
			state = 40;
			message = e.toString();
		}
		try {
			Thread.sleep(16);
		} catch (InterruptedException e) {
		}
		this.busy = false;
		return;
	}

	@Override
	public boolean isStartReady() {
		return (this.state >= 30);
	}

	@Override
	protected boolean isResumeReady() {
		return (this.state >= 30);
	}

	@Override
	protected boolean shouldCallOnPause() {
		if (!this.inDialogPhase) {
			// ----------------------
			// ライセンス認証ダイアログフェーズ
			// ----------------------
			if (dialogController != null) {
				dialogController.pause();
			}
		} else if (this.state <= 5) {
			// --------------------
			// アップデート確認ダイアログフェーズ
			// --------------------
			if (noticeController != null) {
				noticeController.hideProgress();
			}
		} else if (this.state <= 6) {
			// ---------------------
			// コンテンツダウンロードフェーズ
			// ---------------------
			if (downloader != null) {
				downloader.resume();
			}
		}
		// Nulling this stops ReminderHandler from rescheduling after its next message; the next
		// download-phase startCheck builds a new one.
		this.retryHandler = null;
		return true;
	}

	@Override
	protected boolean shouldCallOnStop() {
		return true;
	}

	@Override
	protected boolean release() {
		if (!this.inDialogPhase) {
			// ----------------------
			// ライセンス認証ダイアログフェーズ
			// ----------------------
			if (dialogController != null)
				dialogController.reset();
		} else if (this.state <= 5) {
			// --------------------
			// アップデート確認ダイアログフェーズ
			// --------------------
			if (noticeController != null)
				noticeController.release();
		} else if (this.state <= 6) {
			// ---------------------
			// コンテンツダウンロードフェーズ
			// ---------------------
			if (downloader != null)
				downloader.onIdle();
		}
		// The phase-specific cleanup above must run first, because the fields it routes on and
		// calls into are cleared here.
		this.appContext = null;
		this.activity = null;
		this.dialogController = null;
		this.noticeController = null;
		this.downloader = null;
		return true;
	}
}
