/*
 * Drives app startup as a game-loop task: getInstance runs blocking steps in order, each posting a
 * runner or message to the UI handler and then polling shared volatile flags with yieldNode until
 * the runner side changes them. The steps run in this order: signature check, billing state,
 * installed-package confirmation, game-data download, system-data load with retry and reset
 * choices, save-slot headers, abnormal-exit check, then resume prompt. getInstance returns false
 * as soon as a step fails or the loop may not continue. onUpdate saves system data when allowed
 * and deletes the abend.dat marker that checkAbend writes.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.DeviceInfo;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.GameLoop;
import jp.co.sellenix.androidlib.billing.CheckBillBase;
import jp.co.sellenix.androidlib.graphics.BufferPool;
import jp.co.sellenix.androidlib.download.ListDownloader;
import jp.co.sellenix.androidlib.io.PathUtil;
import jp.co.sellenix.androidlib.license.LicenseChecker2;
import jp.co.sellenix.androidlib.storage.ExternalStorage;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.androidlib.util.debug.FpsDisplayTask;
import jp.co.sellenix.androidlib.util.md5.CheckStatus;
import jp.co.sellenix.androidlib.util.md5.Md5Checker;
import jp.co.sellenix.androidlib.util.signature.SignatureUtil;

class TaskAdvSysFrame extends GameLoop {
	/**
	 * Set only in debug mode when the signing certificate is unknown; that build then passes the
	 * check instead of stopping.
	 */
	private volatile boolean signatureError = false;

	public TaskAdvSysFrame() {
		super(null);
	}

	@Override
	protected boolean getInstance() {
		LogUtil.debug("TaskAdvSysFrame::onInit()");

		if (EngineCore.debugMode) {
			// FPS overlay in debug mode only, placed 312 logical pixels left of the viewport's
			// right edge.
			new FpsDisplayTask(this, 26, EngineCore.viewport.getLogicalWidth() - 312, 0).start();
		}

		signatureError = false;
		boolean x = SignatureUtil.isKnownSignature(EngineCore.context);
		if (EngineCore.debugMode) {
			LogUtil.debug("Signature:"
					+ SignatureUtil.getSignatureString(EngineCore.context));
			LogUtil.debug("Signature check is " + (x ? "SUCCESS" : "FAILED"));
			// An unknown signature in debug mode is recorded and then treated as a pass.
			if (!x) {
				signatureError = true;
				x = true;
			}
		}

		// Because x is forced true in debug mode, this fails only for an unknown signature outside
		// debug mode; message 92 is posted and startup stops.
		if (signatureCheckEnabled == true || signatureError == false) {
			if (x == false) {
				LogUtil.error("署名チェックでエラーがありました。アプリの終了要求を出します。");
				EngineCore.postEmptyMessage(92);
				return false;
			}
		}

		// The else branch runs unless debug mode found an unknown signature. A runtime simple name
		// longer than three characters posts message 95; for example, TaskAdvSysFrame has 15
		// characters and posts it.
		if (signatureCheckEnabled && signatureError) {
		} else {
			final String name = this.getClass().getSimpleName();
			if (name.length() > 3) {
				LogUtil.error("認証がONになっているのに難読化されてない。プロガードがかかっているか確認してください ->" + name);
				EngineCore.postEmptyMessage(95);
			}
		}

		// 課金チェック
		CheckBillBase billing = EngineCore.activity.billing;
		// Polls the billing state every frame until 20560 arrives, an error state is handled or
		// the loop stops; with no billing object the whole step is skipped.
		if (billing != null) {
			for (;;) {
				if (!canContinue()) {
					break;
				}
				int state = billing.getState();

				// For 20592 or 20528 an error dialog is shown and the task waits for its dismiss
				// listener to clear purchaseError. Every path then returns false, because that
				// listener also finishes the activity.
				if (state == 20592
						|| state == 20528) {
					LogUtil.error("購入情報の問い合わせに失敗しました");
					purchaseError = true;
					EngineCore.handler.post(new ErrorDialogRunnable(this, state));
					for (;;) {
						if (!canContinue()) {
							return false;
						}
						if (purchaseError == false) {
							break;
						}
						yieldNode();
						if (shouldStop()) {
							return false;
						}
					}
					return false;
				}
				// For 20608 the task waits until purchaseError clears or the loop stops, then
				// resets the billing error state and carries on with startup.
				if (state == 20608) {
					LogUtil.error("それ以外のエラー");
					purchaseError = true;
					EngineCore.handler.post(new EndGameDialogRunner(this));
					for (;;) {
						if (!canContinue()) {
							break;
						}
						if (purchaseError == false) {
							break;
						}
						yieldNode();
						if (shouldStop()) {
							break;
						}
					}
					billing.resetErrorState();
					break;
				}

				if (state == 20560) {
					break;
				}
				// Any other state is polled again on the next frame.
				yieldNode();
				if (shouldStop()) {
					break;
				}
			}
		}

		BufferPool.getOffscreenByteBuffer2(EngineCore.viewport.getLogicalWidth(), EngineCore.viewport.getLogicalHeight());

		// インストール済みチェック
		if (EngineCore.sleeping && !DeviceInfo.isPackageInstalled(EngineCore.extraInfo)) {
			// 確認ダイアログ
			EngineCore.handler.post(new ConfirmDialogRunner(this));
			for (;;) {
				if (!canContinue()) {
					break;
				}
				if (shouldStop()) {
					break;
				}
				if (stopRequested) {
					break;
				}
				yieldNode();
			}
			if (shouldStop()) {
				return false;
			}
		}

		// ダウンロード
		if (downloadGameData2() == false) {
			return false;
		}

		boolean loadFlag = false;

		// On a failed load, saving is turned off so that onUpdate will not write over the file,
		// and the user is offered a retry.
		if (!runTask()) {
			LogUtil.error("システムデータのロードに失敗しました");
			skipSysDataSave = true;

			sysDataRetry = sysDataAborted = false;

			for (;;) {
				if (!canContinue()) {
					return false;
				}

				// Both flags are cleared before each post, so a value left over from the last
				// round cannot end the wait early.
				sysDataRetry = sysDataAborted = false;
				// リトライ問い合わせダイアログ
				EngineCore.handler.post(new RetryDialogRunner(this));

				// The wait ends once sysDataAborted becomes true; sysDataRetry then decides
				// whether to load again.
				for (;;) {
					if (!canContinue()) {
						break;
					}
					if (shouldStop()) {
						break;
					}
					yieldNode();
					if (sysDataAborted) {
						break;
					}
				}

				if (shouldStop()) {
					return false;
				}

				// On retry, a successful load leaves with loadFlag true and a failure shows the
				// dialog again. Without retry, the loop leaves with loadFlag false.
				if (sysDataRetry) {
					loadFlag = runTask();
					if (loadFlag) {
						break;
					}
				} else {
					break;
				}
			}
			if (!canContinue()) {
				return false;
			}

			// Still not loaded: if ChoiceDialogRunner's side sets saveAllowed, the footer is reset
			// to defaults and saving is enabled; otherwise the session runs without saving system
			// data.
			if (!loadFlag) {
				saveAllowed = false;
				sysDataAborted = false;

				EngineCore.handler.post(new ChoiceDialogRunner(this));

				for (;;) {
					if (!canContinue()) {
						break;
					}
					if (shouldStop()) {
						break;
					}
					yieldNode();
					if (sysDataAborted) {
						break;
					}
				}

				if (shouldStop()) {
					return false;
				}

				if (saveAllowed) {
					SysSaveData.getInstance().footer.resetToDefaults();
					skipSysDataSave = false;
					LogUtil.debug("システムデータの保存を許可する");
				}
			}
		} else {
			skipSysDataSave = false;
			LogUtil.debug("システムデータの保存を許可する");
		}

		// Applies the footer, whether it came from the load, the reset or neither.
		SysSaveData.getInstance().footer.apply();

		// A header read failure is only logged and startup continues.
		if (!SaveDataManager.loadAllSlots()) {
			LogUtil.error("セーブデータのヘッダ読み込みに失敗しました");
		}

		// 異常終了チェック
		if (!checkAbend())
			return false;

		// レンダリングモードでなければサスペンドデータを削除
		if (!EngineCore.renderEnabled) {
			// ノンレンダリングモード
			SaveDataManager.deleteSuspendData();
		}

		// 再開確認ダイアログ
		if (SaveDataManager.hasSuspendFile()) {
			// waiting is set before the post, so a runner that clears it quickly cannot be
			// overwritten afterwards.
			waiting = true;
			EngineCore.handler.post(new ExitDialogRunner(this));

			if (!waitWhileBusy())
				return false;
		}

		return true;
	}

	@Override
	protected void onStep() {
	}

	@Override
	protected void onUpdate() {
		// Deleting the marker here lets the next checkAbend treat this run as a normal exit.
		LogUtil.debug("TaskAdvSysFrame::onEnd()");

		saveSysData2();
		deleteAbendFile();
	}

	/**
	 * Ends the installed-package wait in getInstance.
	 */
	volatile boolean stopRequested = false;

	// ////////////////////////////
	// ユーザに対する問い合わせ
	// ////////////////////////////

	AlertDialog dialog = null;
	private ProgressDialog progressDialog = null;

	// ////////////////////////////
	// ゲームデータのダウンロード
	// ////////////////////////////

	/**
	 * ゲームデータのローカル領域へのダウンロードを行い、完了まで待つ。
	 */
	private boolean downloadGameData2() {

		// 文字列リソースのgame_data_urlを読み取る
		// 最大11個まで取得をこころみる
		final int[] resourceIdList = {
				AppResources.game_data_url_01, AppResources.game_data_url_02,
				AppResources.game_data_url_03, AppResources.game_data_url_04,
				AppResources.game_data_url_05, AppResources.game_data_url_06,
				AppResources.game_data_url_07, AppResources.game_data_url_08,
				AppResources.game_data_url_09, AppResources.game_data_url_10,
				AppResources.game_data_url_11, };
		// URLs are read in order, and reading stops at the first entry that is empty after
		// trimming. For example, 01–03 set and 04 empty gives count 3, even if 05 is set.
		final int MAX_RESOURCES = resourceIdList.length;
		final String[] urls = new String[MAX_RESOURCES];
		int count = 0;

		for (int i = 0; i < MAX_RESOURCES; ++i) {
			final int id = resourceIdList[i];
			String str;
			str = ((String) EngineCore.context.getResources().getText(id))
					.trim();
			if (str.length() > 0) {
				urls[i] = str;
				++count;
			} else {
				break;
			}
		}

		// VAMARKETDOWNLOAD使用時（チェッカー種別5）はダウンロードをスキップ
		final int checkerType = EngineCore.activity.licenseChecker
				.getCheckerType();
		// Checker type 5 with no URLs cuts LicenseChecker2.cacheDir at the package name and uses
		// the result as the data path, skipping the download. For example, /data/pkg/cache with
		// package pkg gives /data/ and sdDataPath /data//. With no package match the whole path is
		// used; a null cacheDir falls through to the normal path.
		if (checkerType == 5
				&& count <= 0) {

			if (LicenseChecker2.cacheDir != null) {
				String ss = LicenseChecker2.cacheDir;
				String ss2 = EngineCore.context.getPackageName();
				final int findPos = ss.indexOf(ss2);
				if (findPos != -1) {
					// packageNameがある部分でcachir文字削除
					ss = ss.substring(0, findPos);
					// cacheDirからpackageNameを取り除く
				}
				AdvActivity.saveDownloadPath(ss);
				EngineCore.sdDataPath = ss + "/";

				LogUtil.debug("VAMARKETDOWNLOADを使用している為DOWNLOADSKIP =" + ss);

				return true;
			} else {
				LogUtil.error("DOWNLOAD FILEPATH UnKown");
			}

		}

		{
			// 端末状況の詮索
			ExternalStorage.hasExternalStorage();

			// KITKAT以上であれば外部ファイルディレクトリを取得
			if (DeviceInfo.isKitKatOrLater()) {
				EngineCore.context.getExternalFilesDirs(null);
			}

			// With no saved download path, the default external path is stored first.
			if (AdvActivity.loadDownloadPath().length() == 0) {
				SDCardCheckActivity.saveDownloadPath(EngineCore.activity, "SystemData_DownLoad_FilePath", ExternalStorage.getDefaultPath());
			}
			AdvActivity.setListFile(AdvActivity.getListFile());
		}

		if (count > 0) {
			final String[] a = new String[count];
			for (int i = 0; i < count; ++i) {
				a[i] = urls[i];
			}
			boolean testServerFlg = false;

			// A URL containing "192." or "lobby." posts message 94, but the download still goes
			// ahead.
			for (int i = 0; i < a.length; ++i) {
				if (testServerFlg == false) {
					if (a[i].indexOf("192.") >= 0) {
						testServerFlg = true;
					}
					if (a[i].indexOf("lobby.") >= 0) {
						testServerFlg = true;
					}
				}
			}
			if (testServerFlg == true) {

				LogUtil.error("ゲームデータのダウンロードURLにテストサーバが混ざっています。\nstring.xml「game_data_url」キーを確認してください");
				EngineCore.postEmptyMessage( 94 );
			}

			String dlDir = AdvActivity.loadDownloadPath();

			// An external path that is not available is cleared and saved as empty; the downloader
			// then gets an empty directory and sdDataPath is left unchanged.
			if (dlDir != null && dlDir.length() > 0) {
				if (ExternalStorage.checkExternalPath(dlDir)) {
					if (!ExternalStorage.checkStorageAvailable(dlDir)) {
						LogUtil.error("指定のパスが見つかりません[" + dlDir + "]");
						dlDir = "";
						AdvActivity.saveDownloadPath(dlDir);
					}
				}
			}

			if (dlDir != null && dlDir.length() > 0) {
				// Data goes under <path>/<packageName>/.
				dlDir = PathUtil.joinPath(dlDir, EngineCore.packageName);
				EngineCore.sdDataPath = dlDir + "/";
			}

			final ListDownloader downloader = getRenderer();
			if (downloader == null) {
				LogUtil.error("downloadGameData()　：　ゲームデータダウンロード用のローダが取得できませんでした。");
				return false;
			}
			downloader.initialize( AdvActivity.getListFile(), dlDir, EngineCore.versionCode );
			if (EngineCore.debugMode) {
				LogUtil.debug("ゲームデータのダウンロード処理開始。\n使用リストファイル[ "
						+ AdvActivity.getListFile() + " ]\n保存先パス[" + dlDir + "]");
				for (int i = 0; i < a.length; ++i) {
					LogUtil.debug("ダウンロード情報取得URL[" + a[i]
							+ "]");
				}
			}

			int notify = 0;
			// Loops until the files verify or the loop may not continue. The downloader is checked
			// on frames 1, 31, 61 and so on (whenever notify is 0). When it is idle and
			// verification fails, message 90 asks the activity thread to download again.
			for (;;) {
				if (!canContinue()) {
					return false;
				}
				yieldNode();
				if (notify == 0 && !downloader.isDownloading()) {
					if (downloader.verifyFiles()) {
						// ゲームデータは基本的にOKなのでbreak;
						LogUtil.debug("ゲームデータは正常です。ダウンロード処理を終了します。");
						break;
					} else {
						// ダウンロード処理を行う
						EngineCore.postEmptyMessage(90);
						LogUtil.debug("ダウンロード処理の要求をActivityスレッドに投げました");
					}
				}
				if (++notify == 30)
					notify = 0;
			}
			if (!canContinue()) {
				return false;
			}
		} else {
			// With no URLs, the data already on storage is used as is.
			LogUtil.error("downloadGameData()　：　string.xmlの「game_data_url」が設定されていなかったので、ダウンロード処理を行いません。\nSDカードにあるデータを使用します。開発時は手動でSDカードにデータをコピーしてください");
			return true;
		}

		return true;
	}

	private volatile boolean signatureCheckEnabled = true;

	/**
	 * Set while a billing dialog is up; the dismiss listener clears it, which ends the wait in
	 * getInstance.
	 */
	boolean purchaseError = false;

	/**
	 * Set by the posted runners while the loop thread polls them; volatile makes those writes
	 * visible across threads.
	 */
	volatile boolean sysDataAborted = false;
	volatile boolean sysDataRetry = false;
	volatile boolean saveAllowed = false;
	/**
	 * Starts true, so nothing is saved unless a load succeeded or the user allowed a reset.
	 */
	private boolean skipSysDataSave = true;

	/**
	 * waiting is the handshake flag for waitWhileBusy; the next three fields carry results to and
	 * from the abnormal-exit runners.
	 */
	volatile boolean waiting = false;
	volatile boolean fileCheckPassed = false;
	volatile boolean needsRedownload = true;
	volatile CheckStatus downloadResult = CheckStatus.None;

	/**
	 * Yields while waiting is true; returns false whenever the loop may not continue, even after
	 * waiting has cleared.
	 */
	private boolean waitWhileBusy() {
		while (canContinue()) {
			if (!waiting)
				break;

			yieldNode();
		}

		return canContinue();
	}

	/**
	 * システムデータを読み込みます。
	 */
	public boolean runTask() {
		final long beforeTime = System.nanoTime();
		// The result is loadFromFile's own; the timing is only logged in debug mode.
		final boolean result = SysSaveData.getInstance().loadFromFile();
		final long afterTime = System.nanoTime();

		if (EngineCore.debugMode) {
			LogUtil.debug("TaskAdvSysManager::loadSysData() "
					+ TimeUnit.NANOSECONDS.toMillis(afterTime - beforeTime)
					+ "ms");
		}

		return result;
	}

	/**
	 * システムデータの保存処理を行います。
	 */
	public boolean saveSysData2() {
		final long beforeTime = System.nanoTime();
		final boolean result;
		// When skipped, true is returned, so a caller cannot tell a skipped save from a successful
		// one.
		if (skipSysDataSave) {
			result = true;
		} else {
			result = SysSaveData.getInstance().saveToFile();
		}
		final long afterTime = System.nanoTime();

		if (EngineCore.debugMode) {
			LogUtil.debug("TaskAdvSysManager::saveSysData() "
					+ TimeUnit.NANOSECONDS.toMillis(afterTime - beforeTime)
					+ "ms");
		}

		return result;
	}

	/**
	 * Checker type 5 skips the whole check and just returns canContinue().
	 */
	private boolean checkAbend() {
		boolean md5abend = false;

		final int checkerType = EngineCore.activity.licenseChecker
				.getCheckerType();
		// チェッカー種別5（VAMARKET）以外のときのみ異常チェック
		if (checkerType != 5) {
			// 正常中フラグストック用のファイルの有無で正常異常のチェックを行う
			final File abend = new File(EngineCore.localFilePath,
					"abend.dat");

			// ファイルがあったかチェック
			boolean m = abend.exists();
			// m is true when abend.dat was left by a run that never reached deleteAbendFile, or
			// when Md5Checker reports an abnormal state.
			md5abend = Md5Checker.isAbend();
			m |= md5abend;
			LogUtil.debug("異常終了状態チェック: MD5チェック["
					+ Md5Checker.isAbend() + "] FileCheck[" + m + "] ");
			// Rewrites the marker with one byte for this run and schedules it for deletion at JVM
			// exit; write errors are only logged.
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(abend);
				fos.write(0);
				fos.flush();
				fos.close();
				fos = null;
			} catch (FileNotFoundException e) {
				LogUtil.error("checkABEND:" + e);
			} catch (IOException e) {
				LogUtil.error("checkABEND:" + e);
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
					}
				}
				if (abend != null) {
					abend.deleteOnExit();
				}
			}

			// 異常終了時ファイルチェック
			if (m == true) {
				fileCheckPassed = false;

				waiting = true;

				if (md5abend == true) {
					fileCheckPassed = true;
				} else {
					EngineCore.handler.post(new OptionDialogRunner(this));

					if (!waitWhileBusy())
						return false;
				}

				// Check declined: a notice is shown and startup continues after it closes.
				if (fileCheckPassed == false) {
					waiting = true;

					EngineCore.handler.post( new NoticeDialogRunner( this ) );

					if (!waitWhileBusy()) {
						return false;
					}
				} else {
					waiting = true;

					downloadResult = CheckStatus.None;

					// needsRedownload is true only when the trigger was the leftover file rather
					// than the MD5 report.
					needsRedownload = !md5abend;

					EngineCore.handler.post( new LoadTaskRunner( this ) );

					if( !waitWhileBusy() ) {
						return false;
					}
					// ダウンロードが正常に終わったか
					waiting = true;

					EngineCore.handler.post( new StatusDialogRunner( this ) );

					if (!waitWhileBusy()) {
						return false;
					}

					// NG marks the downloader complete and requests a reset. Cancel with no
					// redownload posts message 99 and stops startup. Any other result continues.
					if (downloadResult == CheckStatus.NG) {
						// ダウンロードデータ異常あり
						getRenderer().setCompleted( true );

						requestReset();

					} else if (needsRedownload == false
							&& CheckStatus.Cancel == downloadResult) {
						EngineCore.postEmptyMessage( 99 );
						return false;
					}
				}
			}
		}
		return canContinue();
	}

	/**
	 * The delete log line is written whether or not the file existed.
	 */
	private void deleteAbendFile() {
		// 正常中フラグストック用のファイルを消す
		final File abend = new File(EngineCore.localFilePath,
				"abend.dat");
		if (abend.exists()) {
			abend.deleteOnExit();
			abend.delete();
		}
		// ファイル削除ログ
		LogUtil.error("異常終了状態チェック用ファイルを削除: [" + EngineCore.localFilePath
				+ " ][abend.dat]");
	}

}
