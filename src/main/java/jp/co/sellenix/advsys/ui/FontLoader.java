/*
 * Activity that downloads one font file into the fonts folder on external storage. onCreate reads
 * the target name and the folder from intent extras into static fields and resets the task. A
 * button click then starts a single DownloadTask, with the font name as its only filter. onStop
 * cancels any running task and drops it, so a later click starts a new download.
 */
package jp.co.sellenix.advsys.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.LayoutIds;
import jp.co.sellenix.androidlib.ViewIds;
import jp.co.sellenix.androidlib.download.DownloadTask;
import jp.co.sellenix.androidlib.download.WeightedPicker;

public class FontLoader extends Activity {

	public static String downloadDirKey = "DOWNLOAD_FILE_DIRECTORY";
	public static String fontsDirName = "/fonts";
	public static boolean loaded = false;
	public static String downloadFile = "";
	public static String fontName;

	public static String getFontDirectory() {
		// For example, with the default folder name this returns the external storage path
		// followed by "/fonts".
		return Environment.getExternalStorageDirectory().getPath() + fontsDirName;
	}

	public WeightedPicker downloadInfo = null;
	public DownloadTask downloadTask = null;

	private void startDownload() {
		// A task that is already running is not restarted by repeated clicks.
		if(downloadTask==null){
			final ArrayList filter = new ArrayList();
			filter.add(fontName);
			downloadTask = new DownloadTask(this,true);
			downloadTask.setBaseDir(getFontDirectory());
			// The picker is cleared and given a single base address before it is handed to the
			// task.
			downloadInfo.clear();
			downloadInfo.add("http://www.download.example/apldata/");
			downloadTask.setQueue(downloadInfo);
			downloadTask.setCancelable(true);
			downloadTask.setShowErrorToast(true);
			downloadTask.setDownloadMode(1);
			downloadTask.execute(filter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onClickButton01(View v) {
		startDownload();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		setContentView(LayoutIds.fontLoader);
		TextView tv = ((TextView) findViewById(ViewIds.fontLoaderText));
		tv.setText(AppResources.fontDownloadMessage);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// These static fields are overwritten only when extras are present. fontsDirName takes
			// whatever the extra holds.
			downloadFile = (String) extras.getCharSequence("DOWNLOAD_FILE");
			fontName = (String) extras.getCharSequence("DOWNLOAD_FILENAME");
			fontsDirName = (String) extras.getCharSequence(downloadDirKey);
		}
		loaded = false;
		downloadInfo = new WeightedPicker();
		downloadTask = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling here and nulling the task lets startDownload create a fresh task after the
		// activity returns.
		if (downloadTask != null) {
			downloadTask.cancelDownload();
		}
		downloadTask = null;
	}
}
