/*
 * Wraps the library archive reader so each internal or external entry is extracted by the base
 * class, followed by a Thread.yield call. BackupCopyTask calls onExtractStart before its prompt
 * and reads shouldOverwrite and getExtractPath after listing.
 */
package jp.co.sellenix.advsys.backup;

import android.content.Context;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.sellenix.androidlib.util.zip.ZipArchiveReader;

public class ZipExtractTask extends ZipArchiveReader {
	public ZipExtractTask(Context context, String baseDir,
			boolean allowSaveFolder) {
		super(context, baseDir, allowSaveFolder);
	}

	public void onExtractStart() {
	}

	@Override
	protected boolean extractInternal(ZipInputStream stream,
			ZipEntry entry, boolean flag) {
		boolean result = super.extractInternal(stream, entry,
				flag);

		Thread.yield();

		return result;
	}

	/**
	 * Returns false here, so BackupCopyTask takes the overwrite branch only when a subclass
	 * returns true.
	 */
	public boolean shouldOverwrite() {
		return false;
	}

	@Override
	protected boolean extractExternal(ZipInputStream stream,
			ZipEntry entry, boolean flag) {
		boolean result = super.extractExternal(stream, entry,
				flag);

		Thread.yield();

		return result;
	}

	/**
	 * Supplies the text of ShowMessageDialogRunnable; this class returns null.
	 */
	public String getExtractPath() {
		return null;
	}
}
