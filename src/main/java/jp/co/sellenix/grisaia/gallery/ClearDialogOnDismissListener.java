/*
 * Dismiss listener that clears the shared PurchaseFlow.pointDialog reference whenever the dialog
 * it is attached to closes.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;

class ClearDialogOnDismissListener implements DialogInterface.OnDismissListener {

	ClearDialogOnDismissListener(final PurchaseFlow pf) {

	}

	@Override
	public void onDismiss(final DialogInterface dialog) {

		PurchaseFlow.pointDialog = null;

	}

}
