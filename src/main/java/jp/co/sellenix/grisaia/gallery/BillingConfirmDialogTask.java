/*
 * Replaces any shown PurchaseFlow.dialog with a non-cancelable yes/no purchase confirmation. Yes
 * sets PurchaseFlow.pending true, no sets it false, and any dismissal clears busy2 and the shared
 * dialog reference.
 */
package jp.co.sellenix.grisaia.gallery;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

/**
 * A {@link Runnable} that displays a yes/no dialog when purchasing products.
 */
class BillingConfirmDialogTask implements Runnable {

	BillingConfirmDialogTask(final PurchaseFlow pf) {

	}

	@Override
	public void run() {

		// Dismiss the earlier dialog first so only one shared dialog stays on screen.
		if (PurchaseFlow.dialog != null) {
			PurchaseFlow.dialog.dismiss();
			PurchaseFlow.dialog = null;
		}

		PurchaseFlow.dialog = new AlertDialog.Builder(EngineCore.activity)
				.setMessage(EngineCore.context.getResources().getText(R.string.in_game_billing))
				.setCancelable(false)
				.setPositiveButton("はい", new ConfirmYesClickListener(this))
				.setNegativeButton("いいえ", new ConfirmNoClickListener(this))
				.setOnCancelListener(new CancelClickListener(this))
				.create();

		PurchaseFlow.dialog.setOnDismissListener(new ResetDialogStateDismissListener(this));

		PurchaseFlow.dialog.show();

	}

}
