/*
 * Handles the purchase confirmation's no button by setting PurchaseFlow.pending false; the dismiss
 * listener then resets busy2 and the dialog.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;

class ConfirmNoClickListener implements DialogInterface.OnClickListener {

	ConfirmNoClickListener(final BillingConfirmDialogTask bt) {

	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {

		PurchaseFlow.pending = false;

	}

}
