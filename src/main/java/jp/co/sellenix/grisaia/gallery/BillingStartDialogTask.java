package jp.co.sellenix.grisaia.gallery;

import android.app.AlertDialog;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

/**
 * A {@link Runnable} that displays a dialog indicating the beginning of an
 * in-app purchase.
 */
class BillingStartDialogTask implements Runnable {

	BillingStartDialogTask(final PurchaseFlow pf) {

	}

	/**
	 * The engine is suspended before the dialog shows; this dialog's dismiss listener does not
	 * resume it.
	 */
	@Override
	public void run() {

		// Suspend the adv engine
		((AdvActivity) EngineCore.activity).startMainTask();

		// Display a dialog box
		if (PurchaseFlow.dialog != null) {
			PurchaseFlow.dialog.dismiss();
		}
		// Cleared before reassignment, so a failing build leaves no stale dialog in the slot.
		PurchaseFlow.dialog = null;
		PurchaseFlow.dialog = new AlertDialog.Builder(EngineCore.activity)
				.setMessage(EngineCore.context.getResources().getText(R.string.in_game_billing_start))
				.setCancelable(false)
				.setPositiveButton("了解", new NoopClickListener(this))
				.create();

		PurchaseFlow.dialog.setOnDismissListener(new ResetBillingDismissListener(this));

		PurchaseFlow.dialog.show();

	}

}
