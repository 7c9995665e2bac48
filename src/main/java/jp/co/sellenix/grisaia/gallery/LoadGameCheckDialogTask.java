/*
 * Shows a non-cancelable load-game check dialog in the shared PurchaseFlow.dialog slot, replacing
 * any dialog already there. Its only button sets pending true.
 */
package jp.co.sellenix.grisaia.gallery;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

/**
 * A {@link Runnable} that displays the load-game check dialog.
 */
class LoadGameCheckDialogTask implements Runnable {

	LoadGameCheckDialogTask(final PurchaseFlow pf) {

	}

	@Override
	public void run() {

		if (PurchaseFlow.dialog != null) {
			PurchaseFlow.dialog.dismiss();
			PurchaseFlow.dialog = null;
		}
		PurchaseFlow.dialog = new AlertDialog.Builder(EngineCore.activity)
				.setMessage(EngineCore.context.getResources().getText(R.string.loadgame_check))
				.setCancelable(false)
				.setPositiveButton("了解", new AcknowledgeClickListener(this))
				.create();

		// Attached after create so that a dismissal by any path resets busy2 and the shared dialog
		// slot.
		PurchaseFlow.dialog.setOnDismissListener(new ResetLoadCheckDismissListener(this));

		PurchaseFlow.dialog.show();

	}

}
