/*
 * Handles the purchase confirmation's yes button by setting the shared PurchaseFlow.pending flag
 * to true before the dialog closes.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;

class ConfirmYesClickListener implements DialogInterface.OnClickListener {

	ConfirmYesClickListener(final BillingConfirmDialogTask bt) {

	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {

		PurchaseFlow.pending = true;

	}

}
