package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Yes on the font dialog: the file's path goes back to the caller as FILEPATH (request 273).
 */
class FileSelectListener implements DialogInterface.OnClickListener {
	final Directory directory;
	final DirectoryEntry entry;

	FileSelectListener(Directory directory, DirectoryEntry entry) {
		this.directory = directory;
		this.entry = entry;
	}

	public void onClick(DialogInterface dialog, int which) {
		final Intent data = new Intent();
		data.putExtra("FILEPATH", entry.target);
		directory.setResult(Directory.RESULT_OK, data);
		directory.finish();
	}
}
