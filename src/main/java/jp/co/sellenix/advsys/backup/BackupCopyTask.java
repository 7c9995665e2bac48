/*
 * Runs a restore-from-backup flow as a scene loop. While the task is active it idles until the
 * static running flag turns true. It then walks the user through a confirm dialog, a file chooser
 * filtered by bakPattern and an overwrite prompt, each posted to the UI handler while this thread
 * waits on dialogOpen. A chosen archive is listed, checked against free internal storage and
 * extracted over the save files, after which save data is reloaded. Dialog listeners report back
 * only through dialogOpen and userConfirmed, and every exit path that leaves the loop or ends an
 * attempt sets running back to false.
 */
package jp.co.sellenix.advsys.backup;

import android.app.ProgressDialog;

import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.advsys.ui.Directory;
import jp.co.sellenix.androidlib.DeviceInfo;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.scene.BaseScene;

public class BackupCopyTask extends BaseScene {
	/**
	 * Set by DirectoryChooserCallback.acceptEntry and read by listZip and extractZip; being
	 * static, it is shared by all instances.
	 */
	public static String selectedDirectory = new String();
	public static volatile boolean running = false;
	public static volatile boolean finished = false;
	/**
	 * Free internal bytes measured just before extraction; ShowSpaceShortageDialogRunnable reads
	 * it to fill its message.
	 */
	public static long freeSpace = 0L;

	/**
	 * Each dialog step sets dialogOpen true before posting, and only a dismiss listener or the
	 * chooser's reload clears it. userConfirmed is reset to false per step, so closing a dialog
	 * without a yes leaves it false.
	 */
	volatile boolean dialogOpen = false;
	volatile boolean userConfirmed = false;

	private String basePath = "";
	public String label = "";
	public ProgressDialog progressDialog = null;
	/**
	 * Regex matching names ending in .BAK or .bak, passed to the chooser as its filter.
	 */
	public String bakPattern = ".+\\.(BAK|bak)$";
	private boolean autoOverwrite = false;
	public ZipExtractTask extractor = null;

	/**
	 * Reports the static running flag rather than returning an instance.
	 */
	public static boolean getInstance() {
		return running;
	}

	public static boolean isFinished() {
		return finished;
	}

	public BackupCopyTask(BaseScene parent, boolean autoOverwrite) {
		super(parent);
		running = false;
		finished = false;
		this.progressDialog = null;
		this.autoOverwrite = autoOverwrite;
		freeSpace = 0L;
	}

	// Blocks until the posted dialog is dismissed or the task stops.
	private boolean waitForDialog() {
		while ((this.dialogOpen) && (isActive())) {
			yieldNode();
		}
		return isActive();
	}

	/**
	 * Because execute passes this.extractor, a new extractor with an empty base path is built only
	 * when none was set beforehand; autoOverwrite becomes its third argument.
	 */
	public void setExtractor(ZipExtractTask extractor) {
		this.extractor = extractor;

		if (this.extractor == null) {
			this.extractor = new ZipExtractTask(
					EngineCore.context.getApplicationContext(), "",
					this.autoOverwrite);
		}
	}

	@Override
	protected void execute() {
		finished = false;

		while ((isActive()) && (!shouldStop())) {
			// Every step follows one pattern: reset the flags, post a dialog, call waitForDialog.
			// A false return means the task stopped and execute returns, while a missing
			// confirmation ends only this attempt and the loop continues.
			if (running) {
				this.dialogOpen = true;
				this.userConfirmed = false;

				EngineCore.handler.post(new ShowRestoreConfirmRunnable(this));

				if (!waitForDialog()) {
					running = false;
					return;
				}
				if (!this.userConfirmed) {
					running = false;
					continue;
				}
				this.basePath = DeviceInfo.getExternalStoragePath();

				this.dialogOpen = true;
				this.userConfirmed = false;

				Directory.show(EngineCore.activity,
						EngineCore.activity.getBaseContext(),
						DeviceInfo.getExternalStoragePath(), this.bakPattern,
						false, false, new DirectoryChooserCallback(this));

				if (!waitForDialog()) {
					running = false;
					return;
				}
				if (!this.userConfirmed) {
					running = false;
					continue;
				}
				setExtractor(this.extractor);

				this.extractor.onExtractStart();

				ZipExtractTask task = this.extractor;

				this.dialogOpen = true;
				this.userConfirmed = false;

				EngineCore.handler.post(new ShowPromptDialogRunnable(this));

				if (!waitForDialog()) {
					running = false;
					return;
				}
				if (!this.userConfirmed) {
					running = false;
					continue;
				}
				// The progress dialog is posted before listing. Later result dialogs go to the
				// same handler, so they run after it and dismiss it.
				EngineCore.handler.post(new ShowProgressDialogRunnable(this));

				boolean listed = task
						.listZip(selectedDirectory);
				// Adds 10240 bytes of margin. A listing that reports 50000 bytes needs 60240, and
				// with 40960 bytes free the shortage dialog is shown instead of extracting.
				long requiredBytes = task.getBytesWritten() + 10240L;
				boolean overwrite = task.shouldOverwrite();

				if ((!listed) || (overwrite)) {
					if (task.error) {
						this.dialogOpen = true;

						EngineCore.handler
								.post(new ShowWarningDialogRunnable(this));

						if (!waitForDialog()) {
							running = false;
							return;
						}
					} else if (overwrite) {
						this.dialogOpen = true;

						EngineCore.handler
								.post(new ShowMessageDialogRunnable(this));

						if (!waitForDialog()) {
							running = false;
							return;
						}
					} else {
						this.dialogOpen = true;

						EngineCore.handler.post(new ShowEndDialogRunnable(this));

						if (!waitForDialog()) {
							running = false;
							return;
						}

					}
				} else {
					freeSpace = DeviceInfo.getInternalFreeSpace();
					if (requiredBytes > freeSpace) {
						this.dialogOpen = true;

						EngineCore.handler
								.post(new ShowSpaceShortageDialogRunnable(this,
										requiredBytes));
					} else {
						// Existing save files are deleted before extraction writes the backup's
						// files in their place.
						SaveDataManager
								.deleteAllSaveFiles();

						if (!task.extractZip(selectedDirectory)) {
							this.dialogOpen = true;

							EngineCore.handler
									.post(new ShowFailureDialogRunnable(this));

							if (!waitForDialog()) {
								running = false;
								return;
							}
						} else {
							// Slots and system save data are reloaded from the newly extracted
							// files before finished is set.
							SaveDataManager.loadAllSlots();

							SysSaveData.getInstance().loadFromFile();
							SysSaveData.getInstance().footer.apply();

							finished = true;

							this.dialogOpen = true;

							EngineCore.handler
									.post(new ShowCompletionDialogRunnable(this));
						}
					}

					// Waits for whichever shortage or completion dialog was posted. After the
					// failure branch has already waited, dialogOpen is false and this returns at
					// once.
					if (!waitForDialog()) {
						running = false;
						return;
					}
				}
				running = false;
			}
			yieldNode();
		}
	}
}
