/*
 * Helpers for storage paths and stale download files, plus an activity that starts a DialogThread
 * each time it starts. The download path is kept in SharedPreferences under the package name with
 * "/Android/data/" appended, and getBasePath strips that suffix again. writeDownloadList checks
 * the files under the package's data folder against the list file, or against the save file names,
 * and deletes whatever names the check reports.
 */
package jp.co.sellenix.advsys.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import java.io.File;
import java.util.ArrayList;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.download.DialogThread;
import jp.co.sellenix.androidlib.download.DownloadDialogBase;
import jp.co.sellenix.androidlib.download.DownloadFileList;

public class SDCardCheckActivity extends Activity {

	private int mode = 0;

	public static String getDefaultPath() {
		return EngineCore.localFilePath;
	}

	public static String getDownloadPath(Context context, String packageName) {
		// Returns null without a context, and "" when nothing has been stored yet.
		String path = null;
		if (context != null) {
			final SharedPreferences sp = context.getSharedPreferences(
					packageName, Context.MODE_PRIVATE);
			path = sp.getString("SystemData_DownLoad_FilePath", "");
		}
		return path;
	}

	public static void saveDownloadPath(Context context, String packageName,
			String path) {
		// The suffix is added only to a non-empty path. For example, "/sdcard" is stored as
		// "/sdcard/Android/data/"; a null or empty path is stored unchanged.
		if (path != null && path.length() > 0) {
			path = path + "/Android/data/";
		}
		if (context != null) {
			final SharedPreferences sp = context.getSharedPreferences(
					packageName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("SystemData_DownLoad_FilePath", path);
			editor.commit();
		}
	}

	public static void deleteFiles(String basePath, String files[]) {
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// The name is appended directly to basePath, so basePath must already end with a
				// separator.
				removeFile(basePath + files[i].toString());
			}
		}
	}

	public static boolean removeFile(String fileName) {
		boolean ok = false;
		File f = new File(fileName);
		// If the named file is missing, its ".download" counterpart is tried. For example, for
		// "a.dat" the file "a.dat.download" is removed. The method returns true whenever a file
		// existed, whatever delete returned.
		if (!f.exists()) {
			f = new File(fileName + ".download");
		}
		if (f.exists()) {
			f.delete();
			ok = true;
		}
		return ok;
	}

	public static String getBasePath(Context context, String packageName) {
		String base = getDownloadPath(context, packageName);
		// Every occurrence of "/Android/data/" is removed. For example, "/sdcard/Android/data/"
		// gives "/sdcard".
		base = base.replace("/Android/data/", "");
		return base;
	}

	public static void writeDownloadList(Context context, String sd_card_path,
			String packageName) {
		// The folder is built from EngineCore.packageName, not from the packageName parameter.
		final String basePath = sd_card_path + "/Android/data/"
				+ EngineCore.packageName + "/";

		DownloadFileList check = new DownloadFileList();
		final ArrayList filters = AdvActivity.loadSaveFileNames(context);
		// Without saved file names, the check uses the list file; otherwise every saved name is
		// checked.
		if (filters == null) {
			final String localPath = EngineCore.localFilePath;
			check.loadAndCheck(localPath, basePath,
					DownloadDialogBase.getListFileName());
		} else {
			check.loadAndCheckAll(EngineCore.localFilePath, basePath, filters);
		}
		final String list[] = check.getFileNames();
		deleteFiles(basePath, list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mode = extras.getInt("mode");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new DialogThread is created on every onStart.
		final DialogThread dt = new DialogThread(this);
		dt.start();
	}
}
