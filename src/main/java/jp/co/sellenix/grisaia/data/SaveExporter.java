/*
 * Adds a header entry to a ZIP backup. onCompressStart records whether any product ID's billing
 * response code equals one of two fixed codes, and writeHeader stores the version code and that
 * flag in an entry named after the package.
 */
package jp.co.sellenix.grisaia.data;

import android.content.Context;

import java.io.DataOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.sellenix.advsys.backup.ZipCompressTask;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.grisaia.GrisaiaActivity;

public class SaveExporter extends ZipCompressTask {

	protected boolean hasMatch = false;

	@Override
	public void onCompressStart() {
		hasMatch = false;
		for (int i = 0, l = GrisaiaActivity.productIds.length; i < l; i++) {
			switch(EngineCore.activity.billing.getResponseCode(
					GrisaiaActivity.productIds[i])) {
			case 285217352:
			case 285217896:
				hasMatch = true;
				i = l + 10;
				break;
			}
		}
	}

	public SaveExporter(Context context) {
		super(context);
	}


	@Override
	protected void writeHeader(ZipOutputStream zos) {
		ZipEntry ze = null;
		DataOutputStream dos;

		// The entry holds an int followed by a one-byte boolean. Exceptions are printed, not
		// thrown.
		ze = new ZipEntry(context.getPackageName());
		dos = new DataOutputStream(zos);

		try {
			zos.putNextEntry(ze);
			dos.writeInt(EngineCore.versionCode);
			dos.writeBoolean(hasMatch);

			LogUtil.error("Export:"+EngineCore.versionCode+" "+hasMatch);

			zos.closeEntry();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
