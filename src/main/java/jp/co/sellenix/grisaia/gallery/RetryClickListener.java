/*
 * Handles the network error dialog's retry button by setting PurchaseFlow.pending true, which
 * keeps the dismiss listener from resuming.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

	RetryClickListener(final NetworkErrorDialogTask n) {

	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {

		PurchaseFlow.pending = true;

	}

}
