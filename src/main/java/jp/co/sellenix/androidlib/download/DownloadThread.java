/*
 * Drives the data download on a worker thread. run checks internal free space, downloads or
 * verifies the list file, walks the user through storage and confirmation dialogs in
 * runStateMachine, then downloads the data files and shows a closing dialog. Every dialog is built
 * by a Runnable posted to controller.handler. This thread never blocks on a dialog; it polls
 * shared fields (lp, retf, cd, ck, controller.downloadTask) every 100 ms or every second. stopLoop
 * (for example from DismissListener) releases waitLoop, and DoEndFlg makes the polling loops give
 * up. start sets DownFlg before the body runs; calling run directly would leave isRunning false.
 */
package jp.co.sellenix.androidlib.download;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;

import java.util.ArrayList;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SDCardCheckActivity;
import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.DeviceInfo;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.io.PathUtil;
import jp.co.sellenix.androidlib.storage.ExternalStorage;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * ダウンロードを行うスレッド（メイン処理）
 */
public class DownloadThread extends Thread {
	/**
	 * Supplies the handler that dialogs are posted to, the list data, the download task this
	 * thread polls, and the target directory.
	 */
	final ListDownloader controller;

	/**
	 * Context for the saved download path and for building dialogs; DamagedDataDialog shows
	 * nothing when this is null.
	 */
	Activity activity = null;

	/**
	 * Holds the dialog last built by a posted task (DamagedDataDialog stores its AlertDialog
	 * here); each show method resets it to null before posting.
	 */
	protected Dialog dialog = null;

	/**
	 * True once the list file is on disk and complete; decides whether run downloads the list file
	 * before the checks.
	 */
	boolean listFileReady = false;

	/**
	 * Running flag returned by isRunning: set in start, and set false by waitLoop on abort and by
	 * many return paths of run.
	 */
	public boolean DownFlg = false;

	/**
	 * Abort request checked by the polling loops; once it is true, waitLoop returns false and the
	 * loops in run return.
	 */
	public volatile boolean DoEndFlg = false;

	/**
	 * Gate for waitLoop and the download polling loops: startLoop sets it, and stopLoop clears it
	 * to release the waiting thread.
	 */
	volatile boolean lp = true;

	/**
	 * Set once a path has been saved (by showSizeDialog or showSelectDialog); it ends
	 * runStateMachine's loop.
	 */
	volatile boolean finishflg = false;

	/**
	 * Current dialog step. handleSelectResult, handleDownloadResult, checkNetwork and
	 * prepareSelection choose the next one, and runStateMachine dispatches on it.
	 */
	volatile DownloadStep step = DownloadStep.INIT; // 実行ステップ

	/**
	 * Storage-choice dialog polled by handleDownloadResult, which sets it to null once its result
	 * has been read.
	 */
	public DownloadDialog ck = null;// チェック結果

	/**
	 * Item chosen in a dialog. Its readBytes and startOffset choose between MEMORYLACK,
	 * DOWNLOADADMIT and DOWNLOADCOMPLETE, and its key is saved as the download path.
	 */
	ListItem mSelectItem = null; // 選択アイテム

	public String listFilePath = "";

	/**
	 * Value from AdvActivity.getFileKind. Above zero it sets mIsExist, and prepareSelection then
	 * uses the per-index size label.
	 */
	public int FileKind = 0;

	/**
	 * Copied from ck.count. Above 1, showSizeDialog and showSelectDialog post a confirmation
	 * dialog instead of saving the path at once.
	 */
	public int fk = 0;

	/**
	 * Sends prepareSelection to the list choice (SELECTLISTFILE) when true and to the storage
	 * choice (SELECTDIRECTORY) when false.
	 */
	public boolean mIsExist = false;

	/**
	 * True when external storage exists; when false, handleSelectResult uses the internal path
	 * without asking.
	 */
	public boolean DownComp = false;

	/**
	 * List or server index: 1 when downloaded data exists, otherwise the user's choice from cd. It
	 * is passed to controller.setServerIndex and getSizeLabel.
	 */
	int nCheckType = 0;

	String messeage = null;

	/**
	 * prepareSelection does nothing unless this is true, so step stays WIFI and that dialog is
	 * shown again.
	 */
	boolean sizeCheckFlg = false;

	/**
	 * Cleared when a dialog is posted and set when its result has been read; runStateMachine's
	 * inner poll runs while it is false.
	 */
	boolean retf = false;

	boolean bkflg = false;

	boolean retryRequested = false;

	/**
	 * When true, checkNetwork keeps the step at INIT.
	 */
	boolean breakFlg = false;

	/**
	 * List-choice dialog polled by handleSelectResult; showResultDialog clears it before posting,
	 * and handleSelectResult sets it to null once handled.
	 */
	public ChoiceDialog cd = null;

	DownloadThread(ListDownloader controller, Activity activity) {
		this.controller = controller;
		this.activity = activity;
	}

	/**
	 * Blocks this thread until another thread calls stopLoop or DoEndFlg is set, checking every
	 * 100 ms. It returns true when released by stopLoop. On abort it returns false and clears
	 * DownFlg, because the break skips the assignment that makes NextFlg true.
	 */
	private boolean waitLoop() {
		boolean NextFlg = false;
		startLoop();
		while (lp) {
			try {
				if (DoEndFlg == false) {
					Thread.sleep(100);
					Thread.yield();
				} else {
					stopLoop();
					DownFlg = false;
					NextFlg = false;
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Reached after each sleep, even an interrupted one, so a loop ended by stopLoop
			// returns true.
			NextFlg = true;
		}

		return NextFlg;
	}

	/**
	 * Posts StartDownloadAction once the data files are downloaded; run then waits in waitLoop for
	 * the thread to be released.
	 */
	private void notifyReady() {
		controller.handler.post(new StartDownloadAction(this));
	}

	/**
	 * Stores path as the download location under the SystemData_DownLoad_FilePath key and records
	 * nCheckType as the server to use next; the two debug lines log the old and the new value.
	 */
	public void saveDownloadPath(String path) {
		LogUtil.debug("削除path "
				+ SDCardCheckActivity.getDownloadPath(activity, "SystemData_DownLoad_FilePath"));
		SDCardCheckActivity.saveDownloadPath(activity,
				"SystemData_DownLoad_FilePath", path);
		/* サーバー次回参照設定 */
		controller.setServerIndex(nCheckType);
		LogUtil.debug("savepath "
				+ SDCardCheckActivity.getDownloadPath(activity, "SystemData_DownLoad_FilePath"));
	}

	/**
	 * Runs the dialog steps until a path is saved (finishflg) or DoEndFlg is set. Each pass shows
	 * the dialog for step, polls until retf is set, then works out the next step for INIT or WIFI.
	 * It returns false only when DoEndFlg is already set on entry; an abort during the loop still
	 * returns true, so run checks DoEndFlg again.
	 */
	public boolean runStateMachine() {
		boolean NextFlg = true;
		if (DoEndFlg == false) {
			// Start from INIT with no pending dialog or selection, so a repeated call does not
			// reuse an earlier choice.
			step = DownloadStep.INIT;
			finishflg = false;
			ck = null;
			mSelectItem = null;
			fk = 0;
			while (DoEndFlg == false) {
				if (finishflg == true) {
					break;
				}

				// First switch: show the dialog for the step. Most show methods clear retf, so the
				// poll below waits for the user.
				switch (step) {
				case INIT:
					initState();
					break;

				case WIFI:
					showListDialog();
					break;

				case SELECTLISTFILE:
					showResultDialog();
					break;

				case SELECTDIRECTORY:
					showDownloadStart();
					break;

				case DELTEDOWNLOADDATA:
					showRestartDialog();
					break;

				case DOWNLOADADMIT:
					showSizeDialog();
					break;

				case NOTSELECTLISTFILE:
					checkFreeSpace();
					// 続けて容量不足ダイアログの処理も行う

				case MEMORYLACK:
					showItemDialog();
					break;

				case DOWNLOADCOMPLETE:
					showSelectDialog();
					break;

				case NOTDETELE:
					showErrorDialog();
					break;

				default:
					LogUtil.error("Unknow State Type!!");
					break;

				}

				// Polls every 100 ms until retf is set. Only SELECTLISTFILE and SELECTDIRECTORY
				// are resolved here; other steps wait until retf is set by another thread or an
				// end or finish flag is raised.
				while (retf == false) {

					try {
						// An abort or a saved path makes this pass the last one of the poll.
						if (DoEndFlg == true || finishflg == true) {
							retf = true;
						}
						switch (step) {
						case SELECTLISTFILE:
							handleSelectResult();
							break;

						case SELECTDIRECTORY:
							handleDownloadResult();
							break;

						default:
							break;
						}
						sleep(100);
						yield();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Third switch: after the WIFI dialog, prepareSelection picks the next step, and
				// INIT goes through checkNetwork.
				switch (step) {
				case WIFI:
					prepareSelection();
					break;

				case INIT:
					checkNetwork();
					break;

				default:
					break;
				}

				try {
					sleep(100);
					yield();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		} else {
			DownFlg = false;
			NextFlg = false;
		}
		return NextFlg;
	}

	/**
	 * Resets the message and the speed samples, and sets retf so the poll is skipped and
	 * checkNetwork runs in the same pass.
	 */
	public void initState() {
		messeage = "";
		retf = true;
		controller.lastBytes = 0;
		controller.lastSampleTime = SystemClock.elapsedRealtime();

	}

	/**
	 * Chooses the step after INIT. WIFI is kept only when the controller reports the data already
	 * complete and either data is present or external storage exists; otherwise the step becomes
	 * NOTSELECTLISTFILE. With neither data nor external storage, the default path is saved and
	 * targetDir is set under it.
	 */
	public void checkNetwork() {
		if (breakFlg) {
			step = DownloadStep.INIT;
		} else {
			step = DownloadStep.WIFI;
			FileKind = AdvActivity.getFileKind();
			if (FileKind > 0) {
				mIsExist = true;
			}

			// Downloaded data forces server index 1 and clears mIsExist, so prepareSelection goes
			// to the storage choice.
			if (controller.hasDownloadedData()) {
				nCheckType = 1;
				/* サーバー次回参照設定 */
				controller.setServerIndex(nCheckType);

				mIsExist = false;
			}

			DownComp = ExternalStorage.hasExternalStorage();

			if (!mIsExist && !DownComp) {
				SDCardCheckActivity.saveDownloadPath(activity,
						"SystemData_DownLoad_FilePath",
						ExternalStorage.getDefaultPath());
				controller.targetDir = PathUtil.joinPath(
						SDCardCheckActivity.getDownloadPath(activity, "SystemData_DownLoad_FilePath"), EngineCore.packageName);

				step = DownloadStep.NOTSELECTLISTFILE;
			}

			listFilePath = SDCardCheckActivity.getDownloadPath(activity, "SystemData_DownLoad_FilePath");
			if (listFilePath != null && listFilePath.length() > 0) {

			}
			if (!controller.isAlreadyComplete()) {
				step = DownloadStep.NOTSELECTLISTFILE;
			}
		}
	}

	/**
	 * Runs after the WIFI dialog. With no data present, it goes to SELECTDIRECTORY and fills
	 * mSelectItem from the list: a size label, newSize as readBytes and usedSize as fileSize. With
	 * data present, it goes to SELECTLISTFILE.
	 */
	public void prepareSelection() {
		if (sizeCheckFlg) {
			if (!mIsExist) {
				step = DownloadStep.SELECTDIRECTORY;
				controller.loadFileList();
				if (mSelectItem == null) {
					mSelectItem = new ListItem();
				}
				if (FileKind == 0) {
					mSelectItem.key = new StringBuilder("ダウンロードデータサイズ(")
							.append(ListDownloader.bytesToMegabytes(controller.listData.totalSize))
							.append("MB)").toString();
				} else {
					mSelectItem.key = controller.getSizeLabel(nCheckType);
					// A missing per-index label falls back to the total-size text used for
					// FileKind 0.
					if (mSelectItem.key == null || mSelectItem.key.length() == 0) {
						mSelectItem.key = new StringBuilder("ダウンロードデータサイズ(")
								.append(ListDownloader.bytesToMegabytes(controller.listData.totalSize))
								.append("MB)").toString();
					}
				}
				mSelectItem.readBytes = controller.listData.newSize;
				mSelectItem.fileSize = controller.listData.usedSize;
				messeage = mSelectItem.key;
			} else {
				step = DownloadStep.SELECTLISTFILE;
			}

		}
	}

	/**
	 * Reads the list-choice dialog once it is finished and hidden. OK stores the index and moves
	 * to SELECTDIRECTORY; without external storage it also takes the current internal path and
	 * picks the next step from its sizes. A dismissal without finishing only ends the poll, so the
	 * same step is shown again.
	 */
	public void handleSelectResult() {
		if (cd != null) {
			if (cd.showing == false && cd.finished == true) {
				mSelectItem = cd.getSelectedItem();
				retf = true;

				// With no item, a cancel or negative button restarts from INIT; otherwise the step
				// is unchanged and the dialog is shown again.
				if (mSelectItem == null) {
					LogUtil.debug("Error 選択結果が正しくされていない!!!");
					if (cd.cancelled == true || cd.negativeClicked == true) {
						/* キャンセルされた 差分データチェック先頭へ飛ぶ */
						step = DownloadStep.INIT;
					}

				} else {
					if (cd.positiveClicked == true) {
						nCheckType = cd.selectedIndex;
						/* OK */
						AdvActivity.setSelectedIndex(nCheckType);
						messeage = mSelectItem.label;
						step = DownloadStep.SELECTDIRECTORY;

						if (!DownComp) {
							/* 外部ストレージ選択不可 自動で内部へ設定 */

							mSelectItem = DownloadDialogBase
									.getCurrentPathInfo();
							mSelectItem.label = "内部メモリ(内部ストレージ)";

							// readBytes is the needed size and startOffset the free space, as
							// showItemDialog prints them. 0 needed means the data is already
							// there; 40 MB needed against 35 MB free gives MEMORYLACK; 30 against
							// 35 gives DOWNLOADADMIT.
							if (mSelectItem.readBytes == 0) {
								/* ダウンロード済 データ処理へ */
								step = DownloadStep.DOWNLOADCOMPLETE;
							} else if (mSelectItem.readBytes > mSelectItem.startOffset) {
								/* DL容量不足 */
								step = DownloadStep.MEMORYLACK;
							} else {
								/* ダウンロード確認 */
								step = DownloadStep.DOWNLOADADMIT;
							}
						}
					} else if (ck.flagSkipped == true) {
						/* 差分データチェックへ飛ぶ */
						step = DownloadStep.INIT;
					}
				}
				cd = null;
			} else {

				if (cd.dismissed == true) {
					retf = true;
					cd = null;
				}
			}
		}
	}

	/**
	 * Reads the storage-choice dialog ck once flagReady is false and flagCancelled is true, and
	 * records ck.count in fk. With an item, flagFailed leads to the same size comparison as
	 * handleSelectResult, and flagSkipped leads to the delete or error step. Without an item,
	 * flagConfirmed goes back to SELECTLISTFILE or INIT. flagDownloading alone only ends the poll.
	 */
	public void handleDownloadResult() {

		if (ck != null) {
			if (ck.flagReady == false && ck.flagCancelled == true) {
				mSelectItem = ck.getCurrentItem();

				fk = ck.count;// ダウンロードパス check result

				/* PositiveButtonClick Download Start/StorageClear/Return */
				if (mSelectItem == null) {
					LogUtil.debug("Error 選択結果が正しくされていない!!!");
					retf = true;
					if (ck.flagConfirmed == true) {
						if (mIsExist) {
							step = DownloadStep.SELECTLISTFILE;
						} else {
							step = DownloadStep.INIT;
						}
					}
					ck = null;

				} else {

					retf = true;

					if (ck.flagFailed == true) {
						/* OK */
						if (mSelectItem.readBytes == 0) {
							/* ダウンロード済 データ処理へ */
							step = DownloadStep.DOWNLOADCOMPLETE;
						} else if (mSelectItem.readBytes > mSelectItem.startOffset) {
							/* DL容量不足 */
							step = DownloadStep.MEMORYLACK;
						} else {
							/* ダウンロード確認 */
							step = DownloadStep.DOWNLOADADMIT;
						}
					} else if (ck.flagSkipped == true) {
						// Existing data (fileSize above 0) offers a restart; none leads to the
						// storage error dialog.
						if (mSelectItem.fileSize > 0) {
							/* リスタートダイアログ表示 */
							step = DownloadStep.DELTEDOWNLOADDATA;
						} else {
							/* ストレージエラー表示 */
							step = DownloadStep.NOTDETELE;
						}
					}

					ck = null;
				}

			} else {
				if (ck.flagDownloading == true) {
					retf = true;
					ck = null;
				}
			}
		}
	}

	/**
	 * Releases waitLoop and the polling loops in run.
	 */
	public void stopLoop() {
		lp = false;
	}

	public void startLoop() {
		lp = true;
	}

	public boolean isRunning() {
		return DownFlg;
	}

	/* 内部ストレージ容量不足チェック */
	/**
	 * @return boolean true : ダイアログを表示した false : 表示しなかった
	 */
	public boolean checkFreeSpace() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		dialog = null;
		retf = false;

		long ch = 0;
		if (AdvActivity.getFileKind() > 0) {
			ch = AdvActivity.getFileSize(AdvActivity.getSelectedIndex());
		} else {
			controller.loadFileList();
			ch = controller.listData.newSize;
		}

		long freeSpace = ListDownloader.getFreeStorage();

		if (freeSpace <= ch) {
			showSpaceWarning();
			return false;
		} else {
			long rec = ListDownloader.bytesToMegabytes(ch);
			String hotDl = EngineCore.activity
					.getString(AppResources.downloadSizeMessage);

			// 外部の更新ファイルが存在するかチェック
			if (controller.listData.usedSize != 0) {
				// 外部更新ファイルのサイズ表示
				String current = EngineCore.activity
						.getString(AppResources.downloadUpdateSizeMessage);
				// The placeholders are the literal tokens "yyyMB" (data already downloaded) and "xxxMB"
				// (required size). xxxMB is replaced in either message.
				hotDl = current.replace(
						"yyyMB",
						new StringBuilder(
								String.valueOf(ListDownloader
										.bytesToMegabytes(controller.listData.usedSize)))
								.append("MB").toString());
			}
			hotDl = hotDl.replace("xxxMB", new StringBuilder(
					String.valueOf(rec)).append("MB").toString());

			controller.handler.post(new ConfirmDialogTask(this, hotDl));
			ret = true;
		}

		return ret;
	}

	/**
	 * Like the other show methods: it returns false when there is no handler; otherwise it clears
	 * dialog, posts the task to the handler and returns true without waiting for it.
	 */
	public boolean showLoadingDialog() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		dialog = null;

		controller.handler.post(new InterruptedDialogTask(
				this));
		ret = true;

		return ret;
	}

	public boolean showRetryDialog() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		dialog = null;

		controller.handler.post(new CompletionDialogTask(this));
		ret = true;

		return ret;
	}

	public boolean showStorageDialog() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		dialog = null;

		controller.handler.post(new CompletedDialogTask(this));
		ret = true;

		return ret;
	}

	/* DLデータ損失ダイアログ */
	public boolean showDamagedDialog() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		dialog = null;

		controller.handler.post(new DamagedDataDialog(this));
		ret = true;

		return ret;
	}

	/**
	 * Posted by run after the list file fails its hash check and the saved files are deleted.
	 */
	public boolean showReloadDialog() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		dialog = null;

		controller.handler.post(new DownloadErrorDialog(this));
		ret = true;

		return ret;
	}

	/**
	 * Posted when a download task finishes without all of its files; run's loops keep polling
	 * afterwards.
	 */
	public boolean showCleanupDialog() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		dialog = null;

		controller.handler.post(new DownloadErrorRetryDialog(this));
		ret = true;

		return ret;
	}

	/** 空き容量不足ダイアログ */
	public boolean showNoSpaceDialog() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		dialog = null;

		String hotDl = "ゲームプレイに必要なデータをダウンロードするための空き容量が不足しています。\n";
		controller.handler.post(new StorageFullDialog(this, hotDl));
		ret = true;

		return ret;
	}

	/** 容量不足ダイアログ */
	public boolean showSpaceWarning() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		long freeSpace = ListDownloader.getFreeStorage();
		long freeMb = ListDownloader.bytesToMegabytes(freeSpace);
		long require = 0;

		if (AdvActivity.getFileKind() == 0) {
			controller.loadFileList();
			require = ListDownloader
					.bytesToMegabytes(controller.listData.newSize);
		} else {
			require = ListDownloader.bytesToMegabytes(AdvActivity
					.getFileSize(AdvActivity.getSelectedIndex()));
		}

		// xxxMB : 必要容量 yyyMB : 端末空き容量
		String hotDl = EngineCore.activity
				.getString(AppResources.storageShortageMessage);
		hotDl = hotDl.replace("xxxMB", new StringBuilder(String.valueOf(require))
				.append("MB").toString());
		hotDl = hotDl.replace("yyyMB", new StringBuilder(String.valueOf(freeMb))
				.append("MB").toString());

		controller.handler
				.post(new StorageFullNoticeDialog(this, hotDl));
		ret = true;

		return ret;
	}

	@Override
	public void run() {
		boolean prev = false;

		listFileReady = false;
		// Clears any earlier abort so the loops below wait normally.
		DoEndFlg = false;
		ListDownloader.stopped = false;

		/* 必要容量チェック */
		long usePoint = 1048576;
		// Fetching the list file needs 1048576 bytes (1 MiB) of internal space. Below that, a
		// no-space dialog is shown, and run continues only if the thread is released by stopLoop
		// rather than aborted.
		long totalBytes = DeviceInfo.getInternalFreeSpace();

		/* ListFile DL必要容量チェック */
		if (totalBytes < usePoint) {
			LogUtil.error(new StringBuilder("FileDownLoad listfileをダウンロードできません 内部空き容量[")
					.append(totalBytes).append("]").toString());
			showNoSpaceDialog();
			prev = waitLoop();
			if (prev == false) {
				return;// エラー終了
			}
		}

		LogUtil.debug(new StringBuilder("Internal Storage Size[").append(
				totalBytes).append("]").toString());
		// Unless overwrite is set, list files already on disk skip the list download.
		if (!this.controller.overwrite) {
			boolean check = this.controller.checkFilesExist();
			if (check) {
				listFileReady = true;
			} else {
				listFileReady = false;
			}
		}

		if (!listFileReady) {

			// PrepareTask starts the list download on the handler's thread, and this loop checks
			// controller.downloadTask once a second. A complete finish breaks out; an incomplete
			// finish drops the task and posts the cleanup dialog; a finish without enough space,
			// or an abort, returns. While downloadTask is null, only stopLoop ends the wait.
			this.controller.handler.post(new PrepareTask(this));
			startLoop();
			/* 待機解除待ち合わせ */
			while (lp) {
				if (this.controller.downloadTask != null) {
					if (this.controller.downloadTask.allDownloaded
							&& this.controller.downloadTask.finished) {
						// ListFileの次処理へ
						stopLoop();
						listFileReady = true;
						break;
					}
					if (!this.controller.downloadTask.allDownloaded
							&& this.controller.downloadTask.finished) {
						this.controller.downloadTask = null;
						System.gc();
						showCleanupDialog();
					} else if (!this.controller.downloadTask.hasEnoughSpace()
							&& this.controller.downloadTask.finished) {
						// 容量不足
						stopLoop();
						DownFlg = false;
						return;

					} else if (DoEndFlg) {
						stopLoop();
						DownFlg = false;
						return;
					}

				}
				try {
					Thread.sleep(1000);
					Thread.yield();
				} catch (InterruptedException e) {
				}
			}
		}

		/* ListFileダウンロード処理 end */

		if (ListDownloader.listFiles != null && ListDownloader.listFiles.size() > 0) {
			// removeAll with the list itself as argument empties it.
			ListDownloader.listFiles.removeAll(ListDownloader.listFiles);
		}

		// When the list file fails its hash check, run deletes each file name from
		// loadSaveFileNames (or only the list file when that returns null) and shows the reload
		// dialog. run ends here on every path.
		if (!controller.checkFileHashes()) {
			LogUtil.debug("リストファイル形式が正しくありません！");

			ArrayList<String> file = AdvActivity.loadSaveFileNames(EngineCore.context);

			if (file == null) {

				this.activity.deleteFile(this.controller.listFileName);
				LogUtil.debug(this.controller.listFileName + "削除");

			} else {
				for (int buf = 0; buf < file.size(); buf++) {
					this.activity.deleteFile(file.get(buf));
					LogUtil.debug(file.get(buf) + "削除");
				}
			}

			startLoop();

			if (showReloadDialog()) {
				// 待機解除待ち合わせ
				prev = waitLoop();
				if (prev == true) {
					DownFlg = false;
					return;// エラー
				}

			} else {
				DownFlg = false;
				return;
			}
			
		} else {
			if (ListDownloader.listFiles != null && ListDownloader.listFiles.size() > 0) {
				ListDownloader.listFiles.removeAll(ListDownloader.listFiles);
			}

			// listFiles now holds only the list file name.
			ListDownloader.listFiles.add(this.controller.listFileName);
			
			
			// Dialog phase; on success the chosen path has been saved.
			prev = runStateMachine();
			if (prev == false) {
				DownFlg = false;
				return;// エラー
			}
			// The data directory is the saved path plus the package name, and
			// EngineCore.sdDataPath gets it with a trailing slash. A null saved path skips
			// everything below.
			this.controller.targetDir = SDCardCheckActivity.getDownloadPath(activity, "SystemData_DownLoad_FilePath");
			if (this.controller.targetDir != null) {
				this.controller.targetDir = PathUtil.joinPath(
						this.controller.targetDir, EngineCore.packageName);
				EngineCore.sdDataPath = new StringBuilder(this.controller.targetDir).append(
						"/").toString();
				LogUtil.error("listfileを参照しダウンロード");

				if (DoEndFlg == true) {
					DownFlg = false;
					return;// エラー
				}

				// Data is downloaded only when overwrite is set or checkSdFiles reports the listed
				// files missing from the target directory; otherwise run ends.
				boolean mExistFiles = ListDownloader.checkSdFiles(this.controller.loadFileList(),
						this.controller.getTargetDir());

				// Clears the list download task, so the loop below reacts only to a new task.
				this.controller.downloadTask = null;// ListFileオブジェクトの開放

				System.gc();

				if (this.controller.overwrite || !mExistFiles) {
					/* ダウンロード開始 */
					controller.handler.post(new RefreshStateTask(this));
					// After RefreshStateTask is posted to start the data download, the loop polls
					// every 100 ms while a task exists, and breaks once all files are downloaded.
					SystemClock.elapsedRealtime();
					startLoop();
					/* 待機解除待ち合わせ */
					while (lp) {

						if (this.controller.downloadTask != null) {
							if (this.controller.downloadTask.allDownloaded
									&& this.controller.downloadTask.finished) {
								stopLoop();
								break;
							}
							// A cancelled finish drops the task and posts InterruptedDialogTask.
							// An incomplete finish posts the cleanup dialog. While an active task
							// is dismissedByUser, StartDataLoad is posted on each pass.
							if (this.controller.downloadTask.cancelled
									&& this.controller.downloadTask.finished) {
								this.controller.downloadTask = null;
								System.gc();
								showLoadingDialog();
								this.controller.downloadTask = null;// ListFileオブジェクトの開放
							} else if (!this.controller.downloadTask.allDownloaded
									&& this.controller.downloadTask.finished) {
								this.controller.downloadTask = null;
								System.gc();
								showCleanupDialog();
							} else if (this.controller.downloadTask.dismissedByUser
									&& this.controller.downloadTask.active) {
								controller.handler
										.post(new StartDataLoad(this));
							} else {
								if (DoEndFlg == true) {
									stopLoop();
									DownFlg = false;
									return;
								}
								/* ダウンロード速度を取得 */
								long nowbyte = this.controller.downloadTask.getDownloadedBytes();
								// 速さを求める
								this.controller.updateSpeed(nowbyte);
								long ave = this.controller.getAverageSpeed();
								long cpunavebyte = this.controller
										.downloadTask.getTotalBytes()
										- this.controller.downloadTask.getDownloadedBytes();
								
								if (ave > 0) {
									// Seconds left are the remaining bytes divided by the average
									// speed. For example, 9,000,000 bytes at 100,000 per second
									// gives 90 s, so min is 1 and sec is 30; 1 is then added while
									// sec is not negative, giving 2.
									long ZanTime = cpunavebyte	/ ave;

									long min = 0;
									long sec = 0;
									if (ZanTime > 0) {
										min = ZanTime / 60;
										sec = ZanTime % 60;
									} else {
										min = 0;
										sec = 0;
									}
									if (min <= 0) {
										min = 0;
									}
									if (sec >= 0) {
										min += 1;
									}
									SystemClock.elapsedRealtime();
								}
							}

							try {
								Thread.sleep(100);
								Thread.yield();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// After the loop, anything other than a finished task with all files (an
					// abort, no task, or a partial download) ends run.
					boolean info = false;// 本処理ブレイク用
					
					if (DoEndFlg == true) {
						info = true;// ブレイク
					}
					if (this.controller.downloadTask == null) {
						info = true;// ブレイク
					} else {
						if (!this.controller.downloadTask.allDownloaded
								|| !this.controller.downloadTask.finished) {
							info = true;// ブレイク
						}
					}
					if (info) {
						DownFlg = false;
						return;// エラー終了
					}
				
					// notifyReady posts StartDownloadAction. When released, an abort ends run;
					// otherwise isCompleted picks the damaged-data dialog or CompletedDialogTask,
					// and a second release sets ListDownloader.stopped.
					notifyReady();
					prev = waitLoop();
					if (prev == true) {
						if (DoEndFlg == true) {
							DownFlg = false;
							return;
						}
						
						if (controller.isCompleted()) {
							showDamagedDialog();
						} else {
							showStorageDialog();
						}
						prev = waitLoop();
						if (prev == true) {// 全終了
							ListDownloader.stopped = true;
							DownFlg = false;
							return;
						} else {
							return;// エラー
						}
					} else {
						return;// エラー
					}
				} else {
					DownFlg = false;
					return;
				}
			}
		}
	}

	/**
	 * Posts StorageFullBackDialog with mSelectItem's readBytes as the needed size and its
	 * startOffset as the free size. With no selected item it only logs and returns false.
	 */
	public boolean showItemDialog() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		dialog = null;
		retf = false;

		// 外部ストレージが存在するが容量不足の場合（例： 必要容量: 40MB 端末空き容量:35MB）
		if (mSelectItem == null) {
			LogUtil.debug("mSelectItem == null");

		} else {
			String title = new StringBuilder(
					String.valueOf(ListDownloader.bytesToMegabytes(mSelectItem.readBytes)))
					.append("MB").toString();
			String hotDl = EngineCore.activity
					.getString(AppResources.storageShortageMessage);
			hotDl = hotDl.replace("xxxMB", title);
			hotDl = hotDl.replace("yyyMB", new StringBuilder(
					String.valueOf(ListDownloader
							.bytesToMegabytes(mSelectItem.startOffset)))
					.append("MB").toString());

			controller.handler.post(new StorageFullBackDialog(
					this, hotDl));
			ret = true;
		}

		return ret;
	}

	/* リスト選択ダイアログ 選択用 */
	public boolean showResultDialog() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		dialog = null;
		retf = false;
		cd = null;

		controller.handler.post(new DownloadListDialog(this));
		ret = true;

		return ret;
	}

	/* ダウンロードデータが存在しないエラー */
	public boolean showErrorDialog() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		dialog = null;
		retf = false;

		controller.handler.post(new NoDownloadDataDialog(this));
		ret = true;

		return ret;
	}

	/* リスト選択ダイアログ 表示用 */
	public boolean showListDialog() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		dialog = null;
		retf = false;

		String hotDl = EngineCore.activity
				.getString(AppResources.wifiConfirmMessage);

		controller.handler.post(new DownloadStartDialog(this,
				hotDl));

		ret = true;

		return ret;
	}

	/* ダウンロード開始ダイアログ表示 */
	public boolean showDownloadStart() {
		dialog = null;
		retf = false;
		mSelectItem = null;

		controller.handler.post(new StorageListInitializer(this));
		return true;
	}

	@Override
	public void start() {
		// Set before the thread starts, so isRunning is true as soon as start returns.
		DownFlg = true;
		super.start();
	}

	/**
	 * For DOWNLOADADMIT: with fk above 1 it posts DownloadConfirmDialog. Otherwise it saves
	 * mSelectItem.key as the path and sets finishflg, which ends runStateMachine after this poll.
	 */
	public boolean showSizeDialog() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		dialog = null;
		retf = false;

		if (fk > 1) {
			controller.handler.post(new DownloadConfirmDialog(this));
		} else {
			saveDownloadPath(mSelectItem.key);
			finishflg = true;
		}

		ret = true;

		return ret;
	}

	/* ダウンロードデータ削除確認ダイアログ表示 */
	public boolean showRestartDialog() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		dialog = null;
		retf = false;

		controller.handler.post(new DeleteDownloadedDataDialog(this));
		ret = true;

		return ret;
	}

	/**
	 * For DOWNLOADCOMPLETE: the same split as showSizeDialog, but with UseSavedDataDialog.
	 */
	public boolean showSelectDialog() {
		boolean ret = false;

		if (controller.handler == null) {
			return false;
		}
		dialog = null;
		retf = false;

		if (fk > 1) {
			controller.handler.post(new UseSavedDataDialog(this));
		} else {
			saveDownloadPath(mSelectItem.key);
			finishflg = true;
		}

		ret = true;

		return ret;
	}
}
