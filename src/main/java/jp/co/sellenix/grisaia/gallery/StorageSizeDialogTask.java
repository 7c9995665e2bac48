/*
 * Replaces the shared PurchaseFlow.dialog with a non-cancelable dialog that shows the needed and
 * free storage in megabytes. Accept sets PurchaseFlow.pending true, decline sets it false, and
 * dismissal clears busy2 and the dialog slot.
 */
package jp.co.sellenix.grisaia.gallery;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.download.ListDownloader;
import jp.co.sellenix.gr1.R;

/**
 * A {@link Runnable} that displays an alert dialog reporting the needed and
 * the free storage size.
 */
class StorageSizeDialogTask implements Runnable {

	StorageSizeDialogTask(final PurchaseFlow pf) {

	}

	@Override
	public void run() {

		if (PurchaseFlow.dialog != null) {
			PurchaseFlow.dialog.dismiss();
			PurchaseFlow.dialog = null;
		}

		AlertDialog.Builder adb = new AlertDialog.Builder(EngineCore.activity);
		Resources resource = EngineCore.context.getResources();

		// Calculate storage size
		long needStorageSize = AdvActivity.getFileSize(1);
		// Both sizes are in bytes; integer division by 1024*1024 truncates, so 5,767,168 bytes
		// shows as 5.
		long freeStorageSize = ListDownloader.getFreeStorage();

		// The first placeholder marker gets the needed size and the second the free size; if a
		// marker is absent, the text stays as it is.
		PurchaseFlow.dialog = adb
				.setMessage(
						((String) resource.getText(R.string.in_game_billing_needStorageSize))
								.replace("１＊＊＊",
										Long.toString(needStorageSize / (1024 * 1024)))
								.replace("２＊＊＊",
										Long.toString(freeStorageSize / (1024 * 1024))))
				.setCancelable(false).setPositiveButton("了解", new ConfirmStorageClickListener(this))
				.setNegativeButton("やめる", new DeclineStorageClickListener(this)).create();

		PurchaseFlow.dialog.setOnDismissListener(new ResetStorageDismissListener(this));

		PurchaseFlow.dialog.show();

	}

}
