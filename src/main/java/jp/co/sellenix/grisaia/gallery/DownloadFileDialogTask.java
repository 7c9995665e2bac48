package jp.co.sellenix.grisaia.gallery;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

/**
 * A {@link Runnable} that displays the download notice on game load, with a
 * button that exits the game.
 */
class DownloadFileDialogTask implements Runnable {

	DownloadFileDialogTask(final PurchaseFlow pf) {

	}

	@Override
	public void run() {

		// Any dialog already in the shared slot is closed first so only one shows.
		if (PurchaseFlow.dialog != null) {
			PurchaseFlow.dialog.dismiss();
			PurchaseFlow.dialog = null;
		}

		// The only button posts message 99; the dismiss listener then releases busy2 and the slot.
		PurchaseFlow.dialog = new AlertDialog.Builder(EngineCore.activity)
				.setMessage(EngineCore.context.getResources().getText(R.string.ad_download_file_fromGameLoad))
				.setCancelable(false)
				.setPositiveButton("続行して終了", new ExitGameClickListener(this))
				.create();

		PurchaseFlow.dialog.setOnDismissListener(new ResetDownloadDismissListener(this));

		PurchaseFlow.dialog.show();

	}

}
