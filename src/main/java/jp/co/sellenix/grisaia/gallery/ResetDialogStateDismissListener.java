/*
 * When the purchase confirmation closes, clears PurchaseFlow.busy2 and the shared dialog so later
 * tasks find nothing to dismiss.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;

class ResetDialogStateDismissListener implements DialogInterface.OnDismissListener {

	ResetDialogStateDismissListener(final BillingConfirmDialogTask bt) {

	}

	@Override
	public void onDismiss(final DialogInterface dialog) {

		PurchaseFlow.busy2 = false;
		PurchaseFlow.dialog = null;

	}

}
