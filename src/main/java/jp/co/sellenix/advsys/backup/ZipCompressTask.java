/*
 * Wraps the library archive writer. Each entry is written by the base class, and Thread.yield is
 * then called so other threads can run between entries; onCompressStart is an empty hook.
 */
package jp.co.sellenix.advsys.backup;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.sellenix.androidlib.util.zip.ZipArchiveWriter;

public class ZipCompressTask extends ZipArchiveWriter {
	public ZipCompressTask(Context context) {
		super(context);
	}

	public void onCompressStart() {
	}

	@Override
	protected boolean writeEntry(ZipOutputStream output,
			InputStream input, File file, ZipEntry entry) {
		boolean result = super.writeEntry(output, input,
				file, entry);

		Thread.yield();

		return result;
	}
}
