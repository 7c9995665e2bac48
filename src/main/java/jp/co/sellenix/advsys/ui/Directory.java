/*
 * File browser activity. Each entry is a DirectoryEntry with a type code. Without a path, it lists
 * a few platform storage roots. With a path, it lists that folder's subfolders and the files
 * matching a regex. Tapping a folder or the parent row reloads the same entries vector and
 * refreshes the shared adapter. A matching file goes to the static callback if one is set;
 * otherwise a confirmation dialog opens with FileSelectListener. The BACK key climbs one level,
 * and at the root list it closes the screen. The current path survives recreation through the
 * saved state under "DIR".
 */
package jp.co.sellenix.advsys.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.Vector;

import jp.co.sellenix.androidlib.AppResources;

public class Directory extends ListActivity {

	/**
	 * The adapter holds this same Vector, so loadEntries clears and refills it in place and
	 * callers then notify the adapter.
	 */
	Vector entries = null;
	String currentPath = null;

	/** ファイルのフィルタ 正規表現で記述する */
	private String extensionPattern = ".+\\.(TTF|ttf)$";
	private boolean firstResume = true;

	/** Chooser opened by show(): null for the font picker. Told of the pick and of the close. */
	static DirectoryCallback callback = null;
	/** The screen DirectoryOkListener closes once the callback takes the path. */
	Activity parentActivity = null;

	/**
	 * Opens the browser at path for a callback: with selectDirectory an OK button hands the
	 * current folder to isPathValid, else a tapped file goes to acceptEntry. showMessage lets
	 * the callback greet the user through bindContext. reload is called when the screen closes.
	 */
	public static void show(Activity activity, Context context, String path, String pattern,
			boolean selectDirectory, boolean showMessage, DirectoryCallback directoryCallback) {
		callback = directoryCallback;
		final Intent intent = new Intent(context, Directory.class);
		intent.putExtra("PATH", path);
		intent.putExtra("EXTENSION", pattern);
		intent.putExtra("SELECT_DIRECTORY", selectDirectory);
		intent.putExtra("SHOW_MESSAGE", showMessage);
		activity.startActivity(intent);
	}


	/**
	 * Sets currentPath and rebuilds the list. Row 0 is always the current-location header. It
	 * always returns true.
	 */
	public boolean loadEntries(String path) {
		currentPath = path;
		if (entries != null && entries.size() > 0)
			entries.removeAllElements();
		if (entries == null) {
			entries = new Vector();
		}
		if (path == null) {
			final DirectoryEntry e0 = new DirectoryEntry(this);
			e0.name = "/";
			// 種別 0:現在位置 1:親ディレクトリ 2:ディレクトリ 3:ファイル
			e0.type = 0;
			entries.add(e0);

			File f1 = Environment.getDataDirectory();
			DirectoryEntry f;
			f = new DirectoryEntry(this);
			f.name = f1.getName();
			f.path = f1.getPath();
			f.target = f1.getPath();
			f.type = 2;
			entries.add(f);

			f1 = Environment.getDownloadCacheDirectory();
			f = new DirectoryEntry(this);
			f.name = f1.getName();
			f.path = f1.getPath();
			f.target = f1.getPath();
			f.type = 2;
			entries.add(f);

			f1 = Environment.getExternalStorageDirectory();
			f = new DirectoryEntry(this);
			// When external storage lives under /mnt, the row points at /mnt itself. For example,
			// "/mnt/sdcard" yields a row named "mnt" at "/mnt".
			if (f1.getPath().indexOf("/mnt") == 0) {
				f.name = "mnt";
				f.path = "/mnt";
				f.target = "/mnt";
			} else {
				f.name = f1.getName();
				f.path = f1.getPath();
				f.target = f1.getPath();
			}
			f.type = 2;
			entries.add(f);

			f1 = Environment.getRootDirectory();
			f = new DirectoryEntry(this);
			f.name = f1.getName();
			f.path = f1.getPath();
			f.target = f1.getPath();
			f.type = 2;
			entries.add(f);

			// An extra row is added only when the storage state string equals "external".
			int i = Environment.getExternalStorageState().compareTo(
					"external");
			if (i == 0) {
				f1 = Environment.getExternalStorageDirectory();
				f = new DirectoryEntry(this);
				f.name = Environment.getExternalStorageState() + "_"
						+ f1.getName();
				f.path = f1.getPath();
				f.target = f1.getPath();
				f.type = 2;
				entries.add(f);
			}
		} else {
			if (entries == null) {
				entries = new Vector();
			}
			File f = new File(path);
			File[] files = f.listFiles();

			final DirectoryEntry e0 = new DirectoryEntry(this);
			e0.name = currentPath;
			e0.type = 0;
			entries.add(e0);

			String prev = null;
			// The parent is the text before the last slash. For example, "/sdcard/fonts" gives
			// "/sdcard". "/sdcard" gives l=0 and a null parent, which leads back to the root list.
			int l = path.lastIndexOf("/");
			if (l > 0) {
				prev = path.substring(0, l);
			}
			final DirectoryEntry e1 = new DirectoryEntry(this);
			e1.name = "../";
			e1.target = prev;
			e1.type = 1;
			entries.add(e1);
			// listFiles returns null for an unreadable path or one that is not a directory. Only
			// the header and parent rows remain.
			if (files != null)
				for (File file : files) {
					if (file.isDirectory()) {
						DirectoryEntry e2 = new DirectoryEntry(this);
						e2.name = file.getName();
						e2.path = file.getPath();
						e2.target = file.getPath();
						e2.type = 2;
						entries.add(e2);
					} else {
						if (file.getName().matches(extensionPattern)) {
							DirectoryEntry f2 = new DirectoryEntry(this);
							f2.name = file.getName();
							f2.path = file.getPath();
							f2.target = file.getPath();
							f2.type = 3;
							entries.add(f2);
						}
					}
				}

		}

		return true;
	}

	/**
	 * Static, so every instance shares it. onCreate and onRestoreInstanceState replace it.
	 */
	private static FileListAdapter adapter;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ok = false;
		// BACK on key-down navigates up, or finishes at the root list. The matching key-up is
		// reported as handled. All other keys use the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (currentPath == null) {
					finish();
				} else {
					String prev = null;
					int l = currentPath.lastIndexOf("/");
					if (l > 0) {
						prev = currentPath.substring(0, l);
					}
					currentPath = prev;
					loadEntries(currentPath);
					adapter.notifyDataSetChanged();
					setListAdapter(adapter);
				}
			} else {
				ok = true;
			}
		} else {
			ok = super.dispatchKeyEvent(event);
		}
		return ok;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result is CANCELED unless a listener changes it.
		setResult(RESULT_CANCELED);
		setContentView(getListView());
		entries = new Vector();
		String path = null;
		int i = Environment.getExternalStorageState().compareTo(
				Environment.MEDIA_MOUNTED);
		// SDカードがマウントされている場合のみ一覧を作る
		if (i == 0) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				path = extras.getString("PATH");
				String s = extras.getString("EXTENSION");
				if (s != null && s.length() > 0)
					extensionPattern = s;
			}

			loadEntries(path);
			// The OK footer is added only when a callback exists and SELECT_DIRECTORY was
			// requested.
			if (callback != null && getIntent().getBooleanExtra("SELECT_DIRECTORY", false)) {
				final Button ok = new Button(this);
				ok.setText("OK");
				ok.setOnClickListener(new DirectoryOkListener(this));
				getListView().addFooterView(ok);
			}
			// When storage is not mounted, this block is skipped, so no entries are loaded and no
			// adapter is set.
			adapter = new FileListAdapter(this, this.entries);
			setListAdapter(adapter);
		}
		firstResume = true;
		parentActivity = this;
		if (callback != null && getIntent().getBooleanExtra("SHOW_MESSAGE", false)) {
			callback.bindContext(this);
		}
	}

	@Override
	protected void onDestroy() {
		firstResume = true;
		// reload runs and the static callback is cleared only when the screen is really finishing,
		// so a recreated instance keeps the callback.
		if (callback != null && isFinishing()) {
			callback.reload();
			callback = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// position indexes entries directly. The header row does nothing. A null target (the
		// parent of a top-level folder) reloads the root list.
		DirectoryEntry fe = (DirectoryEntry) entries.get(position);
		if (fe.type == 0) {
			// do nothing.
		} else if (fe.target == null||new File(fe.target).isDirectory()) {
			loadEntries(fe.target);
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
		} else if (callback != null) {
			// The screen closes only if the callback accepts the file.
			if (callback.acceptEntry(fe)) {
				finish();
			}
		} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("フォント設定");
				builder.setMessage("フォントを読み込んだファイルに設定しますか？");

				builder.setPositiveButton("はい", new FileSelectListener(this,fe));
				builder.setNegativeButton("いいえ", new CancelListener(this));
				builder.show();
		}
	}

	AlertDialog dialog = null;

	@Override
	protected void onPause() {
		super.onPause();
		// An open dialog is dismissed on pause, and the reference is dropped so it is not reused.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Rebuilds the listing for the saved folder; a null value restores the root list.
		currentPath = savedInstanceState.getString("DIR");
		loadEntries(currentPath);
		adapter = new FileListAdapter(this, this.entries);
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The explanation dialog is shown once per creation, not on every resume, and only for fonts.
		if (firstResume && callback == null) {
			firstResume = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getText(AppResources.fontSelectTitle));
			builder.setMessage(getText(AppResources.fontSelectMessage));
			builder.setPositiveButton("OK", null);
			dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("DIR", currentPath);
	}

	@Override
	protected void onStart() {

		super.onStart();
	}
}
