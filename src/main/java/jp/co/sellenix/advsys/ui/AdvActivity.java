/*
 * An abstract base Activity for an adventure engine that turns numeric UI messages from the engine
 * into dialogs, toasts, font pickers and task control, and handles the back and menu keys. It also
 * manages up to ten downloadable data files whose names come from string resources. A file whose
 * resource name ends in ".org" counts as ready once a ".txt" copy of the name exists under
 * EngineCore.localFilePath. Static helpers map an index to that name, test the local files and ask
 * the shared DownloadFileList for sizes. onCreate builds the config view, the controller and the
 * main UiTask. onLicensedPause pauses both tasks, onLicensedStop writes save data and resumes
 * them, and onDestroy stops the tasks and drops the shared downloader.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jp.co.sellenix.advsys.advconfig.ConfigController;
import jp.co.sellenix.advsys.advconfig.ConfigListView;
import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.advconfig.TaskBase;
import jp.co.sellenix.advsys.backlog.BackLogTaskBase;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.Activity;
import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.download.DownloadFileList;
import jp.co.sellenix.androidlib.download.ListDownloader;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.androidlib.util.md5.Md5CheckTask;

/**
 * Static fields hold process-wide state that outlives any one instance; the static block at the
 * end gives them their starting values when the class loads.
 */
public abstract class AdvActivity extends Activity {
	/**
	 * Rebuilds the options menu on every prepare and receives any menu item id that
	 * onOptionsItemSelected does not handle itself; the static block starts it as a new
	 * MenuBuilder.
	 */
	private static MenuBuilder optionsMenuHandler;
	public static boolean titleMenuEnabled;
	public static boolean started;
	/**
	 * Read and written only through the synchronized getState and setState; starts as InLogo, and
	 * the back key and menu items 9 to 11 branch on it.
	 */
	private static AdvAction state;
	/**
	 * Index into the ten data-file resources, resolved by getSelectedFileName; the setter and
	 * getSelectedFileName share the class lock.
	 */
	public static int selectedIndex;
	/**
	 * Shared by all size and download queries; created in the static block and again in onCreate
	 * when null, then reset and set to null in onDestroy, so getFileSize returns -1 and
	 * isFileDownloaded returns false while it is null.
	 */
	public static DownloadFileList downloader;
	public static boolean pending;
	/**
	 * 0 means no menu-key press is being timed; onKeyDown records the press time and onKeyUp
	 * clears it.
	 */
	private static long lastMenuPressTime;
	private ConfigListView configView;
	private ConfigController advConfigHandler;
	public View contentView;
	private Thread worker;
	public Runnable callback;
	public volatile boolean loading;
	/**
	 * Text for the OK/Cancel dialog that message 15 shows; setPendingTask fills it.
	 */
	public String pendingMessage;
	public boolean busy;
	/**
	 * Built by setPendingTask; it starts only on message 14 or menu item 9, and a back press or
	 * cancelPendingTask stops it.
	 */
	UiTask pendingTask;
	/**
	 * Exists only from onCreate until onDestroy, so runTask, startMainTask and stopMainTask do
	 * nothing outside that span.
	 */
	UiTask mainTask;
	public Runnable updateRunnable;
	Activity dialogOwner;
	/**
	 * Holds the most recent yes/no, return-to-title or exit dialog built here.
	 */
	AlertDialog dialog;
	/**
	 * Reset to 0 each time the back-key exit dialog is built.
	 */
	int pendingResult;

	/**
	 * Hands the base Activity a new TaskAdvSysFrame; the views and tasks stay null until onCreate
	 * creates them.
	 */
	public AdvActivity() {
		super(new TaskAdvSysFrame());
		this.configView = null;
		this.advConfigHandler = null;
		this.contentView = null;
		this.worker = null;
		this.callback = null;
		this.loading = false;
		this.pendingMessage = new String();
		this.busy = false;
		this.pendingTask = null;
		this.mainTask = null;
		this.updateRunnable = new UpdateRunnable(this);
		this.dialogOwner = null;
		this.dialog = null;
		this.pendingResult = 0;
		hasMultipleFiles();
	}
	
	/**
	 * Cancelable dialog for menu item 8. "Yes" goes to RetryClickListener, and "No" has no
	 * listener, so it only closes the dialog.
	 */
	private final void showRetryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder((Context)this);
		builder.setTitle((CharSequence)this.getText(AppResources.retryDialogTitle).toString());
		builder.setMessage((CharSequence)this.getText(AppResources.retryDialogMessage).toString());
		builder.setCancelable(true);
		builder.setPositiveButton("はい", new RetryClickListener(this)).setNegativeButton("いいえ", null);
		builder.create().show();
	}

	/**
	 * Loads the list entry for the selected file into the shared downloader, then runs an
	 * Md5CheckTask over the downloader's entry names and reports through ResultAlertHandler. It
	 * needs the downloader to exist, so it is not usable after onDestroy.
	 */
	final void startDownload() {
		downloader.loadAndCheck(EngineCore.localFilePath, EngineCore.localFilePath, getSelectedFileName());
		final Md5CheckTask task = new Md5CheckTask(this, true, downloader.getEntryNames());
		task.setListener(new ResultAlertHandler(this));
		task.execute(new Void[0]);
	}
	
	/**
	 * Only calls TaskBase.open(); used by message 2 and menu item 2.
	 */
	private final void saveGame() {
		TaskBase.open();
	}
	
	private final void clearMenuState() {
	}
	
	/**
	 * Only calls BackLogTaskBase.getInstance(); used by message 1 and menu item 3.
	 */
	private final void resetAdvState() {
		BackLogTaskBase.getInstance();
	}
	
	private final void clearFlags() {
	}
	
	/**
	 * Unlike getFileCount, it skips blank resources instead of stopping at the first one. For
	 * "a.org", "", "c.org" it returns [a.org, c.org] while getFileCount gives 1. It returns null
	 * when there is no context or no name at all.
	 */
	public static ArrayList loadSaveFileNames(Context context) {
		ArrayList<Object> list = new ArrayList<Object>();
		final int[] array = { AppResources.dataFileName0, AppResources.dataFileName1, AppResources.dataFileName2, AppResources.dataFileName3, AppResources.dataFileName4, AppResources.dataFileName5, AppResources.dataFileName6, AppResources.dataFileName7, AppResources.dataFileName8, AppResources.dataFileName9 };
		if (context != null) {
			for (int i = 0; i < array.length; ++i) {
				final String s = ((String)context.getResources().getText(array[i])).trim();
				if (s != null && s.length() > 0) {
					list.add(s);
				}
			}
			if (list.size() == 0) {
				return null;
			}
		}
		else {
			list = null;
		}
		return list;
	}

	/**
	 * Synchronized on the class, the same lock that setState, setSelectedIndex and
	 * getSelectedFileName use.
	 */
	public static synchronized AdvAction getState() {
		return state;
	}
	
	/**
	 * Does the same loading as the first step of startDownload but for a caller-given name, with
	 * no MD5 check.
	 */
	public static void downloadFile(final String s) {
		downloader.loadAndCheck(EngineCore.localFilePath, EngineCore.localFilePath, s);
	}

	/**
	 * Cancelable; OK, cancel and back all end at FinishOnDismissListener. After showing, it raises
	 * EngineCore's UI reference count. Used by messages 91, 92 and 101 and by custom message 12.
	 */
	private void showMessageDialog(final String s, final String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder((Context)this);
		builder.setTitle((CharSequence)s);
		builder.setMessage((CharSequence)message);
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new DismissClickListener2(this));
		builder.setOnCancelListener(new CancelDismissListener(this));
		final AlertDialog create = builder.create();
		create.setOnDismissListener(new FinishOnDismissListener(this));
		create.show();
		EngineCore.incrementUiRef();
	}
	
	/**
	 * Wraps the text in an HTML anchor to the URL, and LinkMovementMethod makes the link tappable.
	 * With prefix "Visit " and URL u, the view shows "Visit u" linking to u. Not cancelable, and
	 * it raises the UI reference count.
	 */
	private void showLinkDialog(final String title, final String s, final String url) {
		final AlertDialog.Builder builder = new AlertDialog.Builder((Context)this);
		builder.setTitle((CharSequence)title);
		final TextView view = new TextView((Context)this);
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setText((CharSequence)Html.fromHtml("<a href=\"" + url + "\">" + s + "</a>"));
		builder.setView((View)view);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new EmptyClickListener(this));
		builder.setOnCancelListener(new DialogCancelListener(this));
		final AlertDialog create = builder.create();
		create.setOnDismissListener(new FinishOnDismissListener(this));
		create.show();
		EngineCore.incrementUiRef();
	}
	
	/**
	 * EngineCore.pendingState is set to -1 before the dialog appears; the outcome is left to
	 * ConfirmDialogListener and DeclineDialogListener. Because the dialog is not cancelable, only
	 * the two buttons close it.
	 */
	private void showConfirmDialog(final String title, final String message, final String s, final String s2) {
		EngineCore.pendingState = -1;
		final AlertDialog.Builder builder = new AlertDialog.Builder((Context)this);
		builder.setTitle((CharSequence)title);
		builder.setMessage((CharSequence)message);
		builder.setCancelable(false);
		builder.setPositiveButton(s, new ConfirmDialogListener(this));
		builder.setNegativeButton(s2, new DeclineDialogListener(this));
		builder.create().show();
		EngineCore.incrementUiRef();
	}
	
	public static synchronized void setState(final AdvAction state) {
		AdvActivity.state = state;
	}
	
	public static void setOptionsMenuHandler(final MenuBuilder o) {
		optionsMenuHandler = o;
	}
	
	public static synchronized void setSelectedIndex(final int selectedIndex) {
		AdvActivity.selectedIndex = selectedIndex;
	}
	
	/**
	 * The file is private to the app. commit() writes synchronously, so a later loadDownloadPath
	 * sees the value. The preference file and the key share one name.
	 */
	public static void saveDownloadPath(final String str) {
		final SharedPreferences.Editor edit = EngineCore.activity.getSharedPreferences("SystemData_DownLoad_FilePath", Context.MODE_PRIVATE).edit();
		edit.putString("SystemData_DownLoad_FilePath", str);
		edit.commit();
		LogUtil.info("パス情報保存:" + str);
	}
	
	/**
	 * Used by message 15 with pendingMessage. OK runs CallbackClickListener. Unlike the message
	 * and link dialogs, it does not touch the UI reference count.
	 */
	private void showOkCancelDialog(final String title, final String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder((Context)this);
		builder.setTitle((CharSequence)title);
		builder.setMessage((CharSequence)message);
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new CallbackClickListener(this));
		builder.setNegativeButton("キャンセル", new NoOpClickListener(this));
		builder.setOnCancelListener(new DialogCancelListener(this));
		final AlertDialog create = builder.create();
		create.setOnDismissListener(new EmptyDismissListener(this));
		create.show();
	}
	
	/**
	 * Starts the dialog manager's thread with the flag only when a manager exists and is not
	 * already downloading, so repeating message 90 during a download does nothing.
	 */
	private final void setMediaPaused(final boolean b) {
		final ListDownloader activityDialogManager = this.getDialogManager();
		if (activityDialogManager != null && !activityDialogManager.isDownloading()) {
			activityDialogManager.startThread(b);
		}
	}

	/**
	 * Not cancelable, so the back key cannot close it; only the OK button, with NoOpClickListener,
	 * dismisses it. It leaves the UI reference count unchanged.
	 */
	private void showAlertDialog(final String title, final String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder((Context)this);
		builder.setTitle((CharSequence)title);
		builder.setMessage((CharSequence)message);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new NoOpClickListener(this));
		builder.create().show();
	}
	
	/**
	 * Checks the raw resource name, still ending in ".org", as a regular file in localFilePath.
	 * Callers pass an index below getFileCount, as getFileSize and isFileDownloaded check first,
	 * because File rejects a null child name.
	 */
	public static boolean hasDownloadedFile(final int n) {
		final String fileName = getFileName(n);
		final File file = new File(EngineCore.localFilePath, fileName);
		return file.exists() && !file.isDirectory();
	}

	/**
	 * Kept in the dialog field so its listeners can reach it. Used by custom message 24. It marks
	 * the engine UI as busy through setUiState(true), and DialogDismissResetListener runs on
	 * dismissal.
	 */
	private void showYesNoDialog(final String s, final String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder((Context)this);
		builder.setTitle((CharSequence)s);
		builder.setMessage((CharSequence)message);
		builder.setPositiveButton("はい", new ReturnToTitleConfirmListener(this));
		builder.setNegativeButton("いいえ", new ClearFlagConfirmListener(this));
		builder.setOnKeyListener(new BackKeyDialogListener(this));
		this.dialog = builder.create();
		this.dialog.setOnDismissListener(new DialogDismissResetListener(this));
		this.dialog.show();
		EngineCore.setUiState(true);
	}
	
	/**
	 * Ready means the ".txt" form of the name exists, so "d1.org" is tested as "d1.txt". An index
	 * with no name gives false.
	 */
	public static boolean isFileReady(final int n) {
		boolean b = false;
		hasMultipleFiles();
		final String replace = getFileName(n);
		if (replace != null) {
			final File file = new File(EngineCore.localFilePath, replace.replace(".org", ".txt"));
			if (file.exists() && !file.isDirectory()) {
				b = true;
			}
		}
		return b;
	}
	
	/**
	 * Renames the ".org" file to its ".txt" name, which is what isFileReady then sees. It returns
	 * false when the file is missing or the rename fails, and the failure is logged.
	 * String.replace changes every ".org", so "a.org.org" becomes "a.txt.txt".
	 */
	public static synchronized boolean markFileReady(final int n) {
		boolean b = false;
		final String name = getFileName(n);
		final File file = new File(EngineCore.localFilePath, name);
		if (file.exists() && !file.isDirectory()) {
			if (!file.renameTo(new File(EngineCore.localFilePath, name.replace(".org", ".txt")))) {
				LogUtil.debug("renameTo()の失敗" + name);
			}
			else {
				b = true;
			}
		}
		return b;
	}
	
	/**
	 * Returns true at once when the ".txt" file exists. Otherwise a fresh DownloadFileList reads
	 * the entry's size, and the method allows the download only if that size is strictly below
	 * free storage. For size 500 and free 400 it logs a shortfall of 100 and returns false.
	 */
	public static boolean prepareDownload(final int n) {
		boolean b = true;
		final String name = getFileName(n);
		final File file = new File(EngineCore.localFilePath, name.replace(".org", ".txt"));
		if (!file.exists() || file.isDirectory()) {
			final DownloadFileList list = new DownloadFileList();
			if (!list.loadAndCheckFile(EngineCore.localFilePath, EngineCore.sdDataPath, name)) {
				b = false;
			}
			else {
				final long freeStorage = ListDownloader.getFreeStorage();
				final long fileSize = list.newSize.longValue();
				list.reset();
				if (fileSize < freeStorage) {
					LogUtil.error("DownLoad 許可 " + freeStorage + " ,downloadsize " + fileSize);
				}
				else {
					LogUtil.error("空き容量不足　" + (fileSize - freeStorage));
					b = false;
				}
			}
		}
		return b;
	}

	/**
	 * Returns null for an index outside 0 to 9 or when there is no context; a blank resource gives
	 * "".
	 */
	public static String getFileName(final int n) {
		final int[] array = { AppResources.dataFileName0, AppResources.dataFileName1, AppResources.dataFileName2, AppResources.dataFileName3, AppResources.dataFileName4, AppResources.dataFileName5, AppResources.dataFileName6, AppResources.dataFileName7, AppResources.dataFileName8, AppResources.dataFileName9 };
		String string = null;
		if (n >= 0 && n < array.length && EngineCore.context != null) {
			string = ((String)EngineCore.context.getResources().getText(array[n])).trim();
		}
		return string;
	}

    /**
     * Prefers the raw ".org" file and falls back to the ".txt" name when only the ready copy
     * exists. It returns -1 for an out-of-range index, for no local file, for no downloader, or
     * when loadAndCheckFile fails; otherwise it returns the newSize of the entry just loaded.
     */
    public static long getFileSize(final int n) {
        long n2;
        if (n < 0 || getFileCount() <= n) {
            n2 = -1L;
        } else {
            String name;
            if (hasDownloadedFile(n)) {
                name = getFileName(n);
            } else {
                if (!isFileReady(n)) {
                    return -1L;
                }
                name = getFileName(n);
                if (name != null && name.length() > 0) {
                    name = name.replace(".org", ".txt");
                }
            }
            if (AdvActivity.downloader == null) {
                n2 = -1L;
            } else {
                if (AdvActivity.downloader.loadAndCheckFile(EngineCore.localFilePath, EngineCore.sdDataPath, name) && AdvActivity.downloader != null) {
                    return AdvActivity.downloader.newSize.longValue();
                }
                n2 = -1L;
            }
        }
        return n2;
    }
	
	public static int getSelectedIndex() {
		return AdvActivity.selectedIndex;
	}

	/** Name of the game-data list file; empty or null lets the downloader use list<versionCode>.txt. */
	private static String listFile = null;

	public static String getListFile() {
		return listFile;
	}

	public static void setListFile(final String name) {
		listFile = name;
	}

	/** More than one data file to choose from gives their count, else 0. */
	public static int getFileKind() {
		return hasMultipleFiles() ? getFileCount() : 0;
	}

	/** List file naming the target folder's files; null counts the whole list. Nothing sets it. */
	private static String targetFolder = null;

	public static String getTargetFolder() {
		return targetFolder;
	}

	/** Archive whose entry CRCs ListDownloader.verifyChecksums compares; none is opened here. */
	public interface Archive {
		int getCrc(String name);
	}

	public Archive archive = null;
	
	/**
	 * isFileDownloaded runs first and loads the entry into the shared downloader, so totalSize
	 * describes that entry; when the check fails the method returns 0.
	 */
	public static Long getDownloadedSize(final int n) {
        return isFileDownloaded(n) ? AdvActivity.downloader.totalSize : Long.valueOf(0L);
	}
	
	/**
	 * Holds the class lock so the index cannot change between the read and the name lookup through
	 * setSelectedIndex.
	 */
	public static synchronized String getSelectedFileName() {
		return getFileName(AdvActivity.selectedIndex);
	}

	/**
	 * Resolves the name the same way as getFileSize and returns whether the shared downloader
	 * could load and check that entry.
	 */
	public static boolean isFileDownloaded(final int n) {
        boolean b;
        if (n < 0 || getFileCount() <= n) {
            b = false;
        } else {
            String name;
            if (hasDownloadedFile(n)) {
                name = getFileName(n);
            } else {
                if (!isFileReady(n)) {
                    return false;
                }
                name = getFileName(n);
                if (name != null && name.length() > 0) {
                    name = name.replace(".org", ".txt");
                }
            }
            if (AdvActivity.downloader == null) {
                b = false;
            } else {
                b = AdvActivity.downloader.loadAndCheckFile(EngineCore.localFilePath, EngineCore.sdDataPath, name);
            }
        }
        return b;
	}
	
	public static boolean hasMultipleFiles() {
		return getFileCount() > 1;
	}
	
	/**
	 * Walks the names up to the first blank and keeps the highest index whose ".txt" file exists.
	 * For names a, b, c with only a.txt and c.txt present it returns 2. It returns 0 both when
	 * nothing is ready and when there is no context.
	 */
	public static int getLastReadyIndex() {
		int n = 0;
		final int[] array = { AppResources.dataFileName0, AppResources.dataFileName1, AppResources.dataFileName2, AppResources.dataFileName3, AppResources.dataFileName4, AppResources.dataFileName5, AppResources.dataFileName6, AppResources.dataFileName7, AppResources.dataFileName8, AppResources.dataFileName9 };
		if (EngineCore.context != null) {
			n = 0;
			for (int i = 0; i < array.length; ++i) {
				final String s = ((String)EngineCore.context.getResources().getText(array[i])).trim();
				if (s == null || s.length() <= 0) {
					break;
				}
				if (new File(EngineCore.localFilePath, s.replace(".org", ".txt")).exists() && !new File(EngineCore.localFilePath, s.replace(".org", ".txt")).isDirectory()) {
					n = i;
				}
			}
		}
		return n;
	}
	
	/**
	 * Counts names from index 0 and stops at the first blank, so "a", "b", "", "d" gives 2;
	 * without a context it gives 0.
	 */
	public static int getFileCount() {
		int n = 0;
		final int[] array = { AppResources.dataFileName0, AppResources.dataFileName1, AppResources.dataFileName2, AppResources.dataFileName3, AppResources.dataFileName4, AppResources.dataFileName5, AppResources.dataFileName6, AppResources.dataFileName7, AppResources.dataFileName8, AppResources.dataFileName9 };
		if (EngineCore.context != null) {
			n = 0;
			for (int i = 0; i < array.length; ++i) {
				final String s = ((String)EngineCore.context.getResources().getText(array[i])).trim();
				if (s == null || s.length() <= 0) {
					break;
				}
				++n;
			}
		}
		return n;
	}
	
	/**
	 * Counts names the same way as getFileCount and returns the one at count minus 1, or null when
	 * there are none or no context.
	 */
	public static String getLastFileName() {
		String s = null;
		final int[] array = { AppResources.dataFileName0, AppResources.dataFileName1, AppResources.dataFileName2, AppResources.dataFileName3, AppResources.dataFileName4, AppResources.dataFileName5, AppResources.dataFileName6, AppResources.dataFileName7, AppResources.dataFileName8, AppResources.dataFileName9 };
		if (EngineCore.context != null) {
			int n = 0;
			for (int i = 0; i < array.length; ++i) {
				final String s2 = ((String)EngineCore.context.getResources().getText(array[i])).trim();
				if (s2 == null || s2.length() <= 0) {
					break;
				}
				++n;
			}
			final int n2 = n - 1;
			if (n2 < 0) {
				s = null;
			}
			else {
				s = ((String)EngineCore.context.getResources().getText(array[n2])).trim();
			}
		}
		return s;
	}

	/**
	 * The file is private to the app. Returns "" when nothing was saved, and the handling of
	 * request 768 finishes the activity on an empty path.
	 */
	public static String loadDownloadPath() {
		final String string = EngineCore.activity.getSharedPreferences("SystemData_DownLoad_FilePath", Context.MODE_PRIVATE).getString("SystemData_DownLoad_FilePath", "");
		LogUtil.info("パス情報取得:" + string);
		return string;
	}
	
	/**
	 * Only fontChoice 1 or 2 picks an archive from the table, the second or third entry; any other
	 * value launches nothing. The result comes back as request 272 in onActivityResult.
	 */
	private final void startFontDownload() {
		final int fontChoice = SysSaveData.getInstance().footer.fontChoice;
		if (fontChoice > 0 && fontChoice <= 2) {
			final String[] array = { "", "ipag00302.zip", "ipam00302.zip", "./" };
			final Intent intent = new Intent((Context)this, FontLoader.class);
			intent.putExtra("DOWNLOAD_FILE", "フォント");
			intent.putExtra("DOWNLOAD_FILENAME", array[fontChoice]);
			intent.putExtra(FontLoader.downloadDirKey, "/fonts");
			this.startActivityForResult(intent, 272);
		}
	}
	
	/**
	 * Starts the file browser in the folder of the last custom font if that folder still exists,
	 * otherwise at sdRootPath. For "x/y/a.ttf" it starts in "x/y". The regex lets only .ttf or
	 * .TTF names through, and the result comes back as request 273.
	 */
	private final void startFontSelection() {
		final Intent intent = new Intent((Context)this, Directory.class);
		String s = EngineCore.sdRootPath;
		final String customFontPath = SysSaveData.getInstance().footer.customFontPath;
		if (customFontPath != null) {
			final int lastIndex = customFontPath.lastIndexOf("/");
			if (lastIndex >= 0) {
				s = customFontPath.substring(0, lastIndex);
				if (!new File(s).exists()) {
					s = EngineCore.sdRootPath;
				}
			}
		}
		intent.putExtra("PATH", s);
		intent.putExtra("EXTENSION", ".+\\.(TTF|ttf)$");
		this.startActivityForResult(intent, 273);
	}
	
	/**
	 * Does nothing before onCreate or after onDestroy, when mainTask is null.
	 */
	public final void runTask(final View view, final Runnable treads) {
		if (this.mainTask != null) {
			this.mainTask.runTask(view, treads);
		}
	}
	
	/**
	 * Only stores the message and task; the task starts later through resumePendingTask, on
	 * message 14 or menu item 9.
	 */
	public final void setPendingTask(final View view, final Runnable treads, final String pendingMessage) {
		this.pendingMessage = pendingMessage;
		this.pendingTask = new UiTask(this, view, treads);
	}
	
	@Override
	protected boolean shouldHandleMessage(final int what) {
		boolean b = true;
		switch (what) {
		case 1:
			this.resetAdvState();
			break;
		case 2:
			this.saveGame();
			break;
		case 3:
			LogUtil.error("AdvActivity::handelUIMessage() VMAdvSys.ADV_UI_REQUEST_SAVEは無効です");
			break;
		case 4:
			LogUtil.error("AdvActivity::handelUIMessage() VMAdvSys.ADV_UI_REQUEST_LOADは無効です");
			break;
		case 5:
			this.openOptionsMenu();
			break;
		// Message 10 cancels the pending task, stops the main task and closes the options menu.
		case 10:
			this.clearMenuState();
			this.clearFlags();
			this.cancelPendingTask(true);
			this.stopMainTask();
            this.closeOptionsMenu();
			break;
		case 14:
			this.resumePendingTask();
			break;
		case 15:
			this.showOkCancelDialog("お知らせ", this.pendingMessage);
			break;
		case 20:
			this.showAlertDialog(this.getText(AppResources.alertTitle).toString(), this.getText(AppResources.alertMessage).toString());
			break;
		case 21:
			this.showAlertDialog(this.getText(AppResources.secondAlertTitle).toString(), this.getText(AppResources.secondAlertMessage).toString());
			break;
		case 22:
			if (EngineCore.glSurfaceView != null) {
				EngineCore.glSurfaceView.setVisibility(View.VISIBLE);
			}
			break;
		case 23:
			if (EngineCore.glSurfaceView != null) {
				EngineCore.glSurfaceView.setVisibility(View.INVISIBLE);
			}
			break;
		case 88:
			this.startFontDownload();
			break;
		case 89:
			this.startFontSelection();
			break;
		case 90:
			this.setMediaPaused(false);
			break;
		case 91:
		case 92:
			this.showMessageDialog(this.getText(AppResources.messageDialogTitle).toString(), this.getText(AppResources.messageDialogText).toString());
			break;
		case 93:
			Toast.makeText((Context)EngineCore.activity, this.getText(AppResources.firstToastText), Toast.LENGTH_LONG).show();
			break;
		case 94:
			Toast.makeText((Context)EngineCore.activity, this.getText(AppResources.secondToastText), Toast.LENGTH_LONG).show();
			break;
		case 95:
			Toast.makeText((Context)EngineCore.activity, this.getText(AppResources.thirdToastText), Toast.LENGTH_LONG).show();
			break;
		case 99:
			finish();
			break;
		case 100:
			// Picks the first link for engine mode 1 and the second for mode 2; for any other
			// mode, or with no engine, nothing is shown. The shown text is the prefix followed by
			// the URL.
			if (AdvEngine.current != null) {
				if (AdvEngine.current.getMode() == 1) {
					this.showLinkDialog(this.getText(AppResources.linkDialogTitle).toString(), String.valueOf(this.getText(AppResources.linkDialogPrefix).toString()) + this.getText(AppResources.firstLinkUrl).toString(), this.getText(AppResources.firstLinkUrl).toString());
				}
				else if (AdvEngine.current.getMode() == 2) {
					this.showLinkDialog(this.getText(AppResources.linkDialogTitle).toString(), String.valueOf(this.getText(AppResources.linkDialogPrefix).toString()) + this.getText(AppResources.secondLinkUrl).toString(), this.getText(AppResources.secondLinkUrl).toString());
				}
			}
			break;
		case 101:
			this.showMessageDialog(this.getText(AppResources.infoDialogTitle).toString(), this.getText(AppResources.infoDialogMessage).toString());
			break;
		case 102:
			this.showConfirmDialog(this.getText(AppResources.infoDialogTitle).toString(), this.getText(AppResources.infoConfirmMessage).toString(), "はい", "いいえ");
			break;
		default:
			b = false;
			break;
		}
		return b;
	}
	
	@Override
	protected boolean handleCustomMessage(final int n, final int n2, final int n3, final Object o) {
		switch (n) {
		case 13:
			Toast.makeText((Context)this, (String)o, (n2 == 0) ? Toast.LENGTH_LONG: Toast.LENGTH_SHORT).show();
			break;
		case 11: {
			final String[] array = (String[])o;
			this.showAlertDialog(((array[0] == null) ? this.getText(AppResources.defaultDialogTitle).toString(): array[0]), array[1]);
			break;
		}
		case 24: {
			final String[] array2 = (String[])o;
			this.showYesNoDialog(array2[0], array2[1]);
			break;
		}
		case 12: {
			final String[] array3 = (String[])o;
			this.showMessageDialog(((array3[0] == null) ? this.getText(AppResources.defaultDialogTitle).toString(): array3[0]), array3[1]);
			break;
		}
		}
		return true;
	}
	
	/**
	 * Returns whether the pending task was active before it was stopped, and false when there is
	 * none.
	 */
	public boolean cancelPendingTask(final boolean b) {
		boolean active = false;
		if (this.pendingTask != null) {
			active = this.pendingTask.isActive();
			this.pendingTask.stop();
		}
		return active;
	}
	
	public final boolean hasMainTask() {
		return (this.mainTask != null) ?this.mainTask.isActive():false;
	}
	
	public final void startMainTask() {
		if (this.mainTask != null) {
			this.mainTask.start();
		}
	}
	
	public final void stopMainTask() {
		if (this.mainTask != null) {
			this.mainTask.stop();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(final KeyEvent keyEvent) {
		boolean b = true;
		if (!EngineCore.sceneReady || keyEvent.getAction() != 0 || keyEvent.getKeyCode() != 4) {
			if (EngineCore.isUiBusy()) {
				b = super.dispatchKeyEvent(keyEvent);
			}
			else {
				final KeyPadInputManager instance = KeyPadInputManager.getInstance();
				final int action = keyEvent.getAction();
				final int keyCode = keyEvent.getKeyCode();
				if (!((action == 0) ? instance.onKeyDown(keyCode, keyEvent): (action == 1 && instance.onKeyUp(keyCode, keyEvent)))) {
					b = super.dispatchKeyEvent(keyEvent);
				}
			}
		}
		return b;
	}
	
	@Override
	protected final void onLicensedPause() {
		super.onLicensedPause();
		if (this.mainTask != null) {
			this.mainTask.pause();
		}
		if (this.pendingTask != null) {
			this.pendingTask.pause();
		}
	}
	
	@Override
	protected final void onLicensedStop() {
		super.onLicensedStop();
		if (!EngineCore.glFinishEnabled && SaveDataManager.stale) {
			SaveDataManager.createSuspendData();
			SaveDataManager.stale = false;
		}
		// The system data (settings changed on the config screen too) is written on every stop.
		SysSaveData.getInstance().saveToFile();
		LogUtil.info("_onPause SysSaveData execSave");
		if (this.mainTask != null) {
			this.mainTask.resume();
		}
		if (this.pendingTask != null) {
			this.pendingTask.resume();
		}
		if (this.isFinishing()) {
			final File file = new File(EngineCore.localFilePath, "abend.dat");
			if (file.exists()) {
				file.deleteOnExit();
				file.delete();
			}
			LogUtil.error("SetPause:異常終了状態チェック用ファイルを削除: [" + EngineCore.localFilePath + " ][abend.dat]");
		}
	}
	
	/**
	 * Request 768 comes back to onActivityResult, which reads the saved download path.
	 */
	public final void startSDCardCheck() {
		final Intent intent = new Intent((Context)this, SDCardCheckActivity.class);
		intent.putExtra("mode", 2);
		this.startActivityForResult(intent, 768);
	}
	
	public void resumePendingTask() {
		if (this.pendingTask != null) {
			this.pendingTask.start();
		}
	}
	
	@Override
	public final void onActivityResult(final int n, final int n2, final Intent intent) {
		switch (n) {
		case 512:
		case 528:
			break;
		default:
			this.advConfigHandler.onDownloadResult(n, n2, intent);
			webview.handleResult(n, n2, intent);
			LoadSaveActivity.handleActivityResult(n, n2, intent);
			break;
		case 272: {
			final SaveData footer = SysSaveData.getInstance().footer;
			if (n2 == -1) {
				if (EngineCore.debugMode) {
					LogUtil.info("フォントファイル[" + intent.getCharSequenceExtra("DOWNLOAD_FILE").toString() + "]ダウンロード完了＆「使ういますか？」→Yes");
				}
			}
			else {
				footer.loadFromBuffer();
			}
			footer.apply();
			break;
		}
		case 273: {
			final SaveData footer2 = SysSaveData.getInstance().footer;
			if (n2 == -1) {
				footer2.customFontPath = intent.getCharSequenceExtra("FILEPATH").toString();
				// 3 marks a user-chosen font, which startFontDownload does not download.
				footer2.fontChoice = 3;
				LogUtil.info("フォント：ユーザ選択[" + footer2.customFontPath + "]");
			}
			else {
				footer2.loadFromBuffer();
				LogUtil.info("フォント：ユーザ選択をキャンセル");
			}
			footer2.apply();
			break;
		}
		case 768: {
			final String downloadPath = loadDownloadPath();
			if (downloadPath == null || downloadPath.length() == 0) {
				this.finish();
			}
			// Cleared whether or not the activity is finishing because no path was saved.
			EngineCore.initialized = false;
			break;
		}
		}
		super.onActivityResult(n, n2, intent);
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.configView = new ConfigListView(this);
		this.advConfigHandler = new ConfigController();
		this.mainTask = new UiTask(this);
		if (AdvActivity.downloader == null) {
			AdvActivity.downloader = new DownloadFileList();
		}
		AdvActivity.lastMenuPressTime = 0L;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		this.clearFlags();
		this.clearMenuState();
		this.cancelPendingTask(true);
		if (this.pendingTask != null) {
			this.pendingTask.stop();
			this.pendingTask = null;
		}
		if (this.mainTask != null) {
			this.mainTask.stop();
			this.mainTask = null;
		}
		this.contentView = null;
		SaveDataManager.shutdown();
		EngineCore.setUiState(false);
		AdvActivity.downloader.reset();
		AdvActivity.downloader = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
		final int action = keyEvent.getAction();
        boolean handled;
        if(n == KeyEvent.KEYCODE_MENU) {
            // A menu key held longer than 250 ms is consumed
            if(AdvActivity.lastMenuPressTime == 0L) {
                AdvActivity.lastMenuPressTime = System.currentTimeMillis();
                handled = false;
            } else if(System.currentTimeMillis() - AdvActivity.lastMenuPressTime > 250L) {
                handled = true;
            } else {
                AdvActivity.lastMenuPressTime = System.currentTimeMillis();
                handled = false;
            }
        } else if(n == 4 && keyEvent.isAltPressed() && !EngineCore.isUiBusy()) {
            handled = true;
        } else if(action == 0 && n == 4) {
            final ListDownloader dialogManager = this.getDialogManager();
            if(dialogManager != null && dialogManager.isDownloading()) {
                handled = true;
            } else if(this.getCallbackBridge().handleBack()) {
                handled = true;
            } else if(this.advConfigHandler == null || this.configView.getVisibility() != View.VISIBLE) {
                if(this.pendingTask != null && this.pendingTask.isActive()) {
                    this.pendingTask.stop();
                    handled = true;
                } else if(this.hasMainTask()) {
                    this.stopMainTask();
                    handled = true;
                } else if(AdvEngine.current == null || AdvEngine.current.getMode() != 240) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder((Context)this);
                    this.dialogOwner = this;
                    builder.setTitle((CharSequence)this.getText(AppResources.exitDialogTitle).toString());
                    final AdvAction state = getState();
                    // In ADV states, the message depends on renderEnabled and "Exit" runs
                    // ActivityCloseListener; elsewhere it runs ConfirmCloseListener.
                    if(state == AdvAction.InADV || state == AdvAction.InADVSpecial) {
                        if(!EngineCore.renderEnabled) {
                            builder.setMessage((CharSequence)this.getText(AppResources.exitDialogMessage).toString());
                        } else {
                            builder.setMessage((CharSequence)this.getText(AppResources.exitDialogAdvMessage).toString());
                        }
                        builder.setPositiveButton("終了", new ActivityCloseListener(this));
                    } else {
                        builder.setMessage((CharSequence)this.getText(AppResources.exitDialogMessage).toString());
                        builder.setPositiveButton("終了", new ConfirmCloseListener(this));
                    }
                    builder.setNegativeButton("キャンセル", new DialogClearListener(this));
                    builder.setOnKeyListener(new BackKeyListener(this));
                    this.pendingResult = 0;
                    this.dialog = builder.create();
                    this.dialog.setOnDismissListener(new ResumeOnDismissListener(this));
                    this.dialog.show();
                    EngineCore.setUiState(true);
                    handled = true;
                } else {
                    handled = true;
                }
            } else {
                this.advConfigHandler.applyItems(new ViewRemoveAnimationListener(this.getRootLayout(), this.configView));
                handled = true;
            }
        } else {
            handled = super.onKeyDown(n, keyEvent);
        }
        return handled;
	}
	
	@Override
	public boolean onKeyUp(final int n, final KeyEvent keyEvent) {
		boolean keyUp = true;
		if (n == KeyEvent.KEYCODE_MENU) {
			if (System.currentTimeMillis() - AdvActivity.lastMenuPressTime > 250L) {
				AdvActivity.lastMenuPressTime = 0L;
			}
			else {
				AdvActivity.lastMenuPressTime = 0L;
				keyUp = super.onKeyUp(n, keyEvent);
			}
		}
		else {
			keyUp = super.onKeyUp(n, keyEvent);
		}
		return keyUp;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogUtil.error("onLowMemory: メモリーがないよー");
		System.gc();
	}
	
	@Override
	public boolean onMenuOpened(final int n, final Menu menu) {
		if (!EngineCore.hudVisible) {
			EngineCore.incrementUiRef();
			LogUtil.info("メニューが開かれました[" + EngineCore.uiRefCount + "]");
			EngineCore.hudVisible = true;
		}
		else {
			LogUtil.info("すでにメニューが開かれています");
		}
		return super.onMenuOpened(n, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		final boolean b = true;
		switch (menuItem.getItemId()) {
		default:
			optionsMenuHandler.handleMenuItem(menuItem);
			break;
		case 0:
			this.clearFlags();
			this.clearMenuState();
			this.cancelPendingTask(true);
			SaveDataManager.enableAutoSave();
			break;
		case 1:
			this.clearFlags();
			this.clearMenuState();
			this.cancelPendingTask(true);
			SaveDataManager.enableQuickSave();
			break;
		case 2:
			this.cancelPendingTask(true);
			this.clearFlags();
			this.saveGame();
			break;
		case 3:
			this.cancelPendingTask(true);
			this.clearMenuState();
			this.resetAdvState();
			break;
		case 4:
			this.clearFlags();
			this.clearMenuState();
			this.cancelPendingTask(true);
			webview.launch(this);
			break;
		case 5:
			break;
		case 6:
			this.clearFlags();
			this.clearMenuState();
			this.cancelPendingTask(true);
			final AlertDialog.Builder builder3 = new AlertDialog.Builder((Context)this);
			builder3.setTitle((CharSequence)this.getText(AppResources.returnTitleDialogTitle).toString());
			builder3.setMessage((CharSequence)this.getText(AppResources.returnTitleDialogMessage).toString());
			builder3.setPositiveButton("はい", new ReturnToTitleListener(this));
			builder3.setNegativeButton("いいえ", new ClearFlagClickListener(this));
			builder3.setOnKeyListener(new BackKeyDialogListener(this));
			this.dialog = builder3.create();
			this.dialog.setOnDismissListener(new DialogDismissResetListener(this));
			this.dialog.show();
			EngineCore.setUiState(true);
			break;
		case 7:
			this.dialogOwner = this;
			final AlertDialog.Builder builder4 = new AlertDialog.Builder((Context)this);
			builder4.setTitle((CharSequence)this.getText(AppResources.exitDialogTitle).toString());
			builder4.setMessage((CharSequence)this.getText(AppResources.exitDialogMessage).toString());
			builder4.setPositiveButton("終了", new ConfirmCloseListener(this));
			builder4.setNegativeButton("キャンセル", new DialogClearListener(this));
			builder4.setOnKeyListener(new BackKeyListener(this));
			this.dialog = builder4.create();
			this.dialog.setOnDismissListener(new ResumeOnDismissListener(this));
			this.dialog.show();
			EngineCore.setUiState(true);
			break;
		case 8:
			this.showRetryDialog();
			break;
		case 9:
            if (AdvActivity.getState() == AdvAction.InTitle)
                resumePendingTask();
			break;
		case 10:
			if (AdvActivity.getState() == AdvAction.InTitle && titleMenuEnabled) {
				SaveDataManager.startBackupTasks(this.getScene());
				SaveDataManager.requestAutoSave();
			}
			break;
		case 11:
			if (AdvActivity.getState() == AdvAction.InTitle && titleMenuEnabled) {
				SaveDataManager.startBackupTasks(this.getScene());
				SaveDataManager.requestQuickSave();
			}
			break;
		case 12:
			this.closeOptionsMenu();
			break;
		case 20:
			this.startSDCardCheck();
			break;
		}
		return b;
	}
	
	@Override
	public void onOptionsMenuClosed(final Menu menu) {
		if (EngineCore.hudVisible) {
			EngineCore.decrementUiRef();
			LogUtil.info("メニューが閉じられました[" + EngineCore.uiRefCount + "]");
			EngineCore.hudVisible = false;
		}
		else {
			LogUtil.info("すでにメニューが閉じられています");
		}
		super.onOptionsMenuClosed(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
        boolean b = true;
        AdvActivity.optionsMenuHandler.rebuildMenu(menu);
        if(!EngineCore.sceneReady && (this.pendingTask == null || !this.pendingTask.isActive()) && (this.mainTask == null || !this.mainTask.isActive())) {
            b = super.onPrepareOptionsMenu(menu);
        } else {
            b = false;
        }
        return b;
    }

    static {
        // Starting values at class load: logo state, title menu enabled, index 0 and a fresh
        // shared downloader.
        AdvActivity.state = AdvAction.InLogo;
        AdvActivity.optionsMenuHandler = new MenuBuilder();
        AdvActivity.titleMenuEnabled = true;
        AdvActivity.started = false;
        AdvActivity.selectedIndex = 0;
        AdvActivity.downloader = new DownloadFileList();
        AdvActivity.pending = false;
        AdvActivity.lastMenuPressTime = 0L;
    }
}
