/*
 * Connects the file chooser to BackupCopyTask. Accepting an entry stores its target as the archive
 * to restore and marks the step confirmed, and reload clears dialogOpen so the waiting task
 * resumes.
 */
package jp.co.sellenix.advsys.backup;

import android.content.Context;

import jp.co.sellenix.advsys.ui.DirectoryCallback;
import jp.co.sellenix.advsys.ui.DirectoryEntry;
import jp.co.sellenix.androidlib.util.LogUtil;

class DirectoryChooserCallback implements DirectoryCallback {
	final BackupCopyTask owner;

	DirectoryChooserCallback(BackupCopyTask owner) {
		this.owner = owner;
	}

	@Override
	public void reload() {
		this.owner.dialogOpen = false;
	}

	@Override
	public void bindContext(Context context) {
	}

	@Override
	public boolean isPathValid(String path) {
		return false;
	}

	@Override
	public boolean acceptEntry(DirectoryEntry entry) {
		// The selected path is static, so listZip and extractZip read it without holding a
		// reference to this callback.
		BackupCopyTask.selectedDirectory = entry.target;

		LogUtil.info(entry.target);

		this.owner.userConfirmed = true;

		return true;
	}
}
