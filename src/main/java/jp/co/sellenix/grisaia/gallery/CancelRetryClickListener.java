/*
 * Handles the network error dialog's cancel button by clearing PurchaseFlow.pending, which lets
 * the dismiss listener resume the adv engine.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;

class CancelRetryClickListener implements DialogInterface.OnClickListener {

	CancelRetryClickListener(final NetworkErrorDialogTask n) {

	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {

		PurchaseFlow.pending = false;

	}

}
