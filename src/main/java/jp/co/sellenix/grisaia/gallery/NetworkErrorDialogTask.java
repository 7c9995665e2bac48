/*
 * Replaces the shared PurchaseFlow.dialog with a non-cancelable network error dialog whose retry
 * button sets PurchaseFlow.pending true and whose cancel button sets it false. The dismiss
 * listener reads that flag, which works because an alert dialog runs a button's handler before
 * dismissing itself.
 */
package jp.co.sellenix.grisaia.gallery;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

/**
 * A {@link Runnable} that displays a dialog that offers a retry function when
 * the internet connection fails.
 */
class NetworkErrorDialogTask implements Runnable {

	/**
	 * Kept so the dismiss listener can check whether the purchase view exists and is visible.
	 */
	final PurchaseFlow purchaseFlow;

	NetworkErrorDialogTask(final PurchaseFlow pf) {

		purchaseFlow = pf;

	}

	@Override
	public void run() {

		if (PurchaseFlow.dialog != null) {
			PurchaseFlow.dialog.dismiss();
			PurchaseFlow.dialog = null;
		}

		PurchaseFlow.dialog = new AlertDialog.Builder(EngineCore.activity)
				.setMessage((String) EngineCore.context.getResources().getText(R.string.in_game_billing_network_error))
				.setCancelable(false)
				.setPositiveButton("リトライ", new RetryClickListener(this))
				.setNegativeButton("キャンセル", new CancelRetryClickListener(this))
				.create();

		PurchaseFlow.dialog.setOnDismissListener(new ReturnToAdvDismissListener(this));

		PurchaseFlow.dialog.show();

	}

}
