/*
 * Clears PurchaseFlow.pointDialog when the open-browser prompt closes, so the next prompt finds no
 * stale dialog to dismiss.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;

class ClearDialogDismissListener implements DialogInterface.OnDismissListener {

	ClearDialogDismissListener(final OpenBrowserPromptClickListener ob) {

	}

	@Override
	public void onDismiss(final DialogInterface dialog) {

		PurchaseFlow.pointDialog = null;

	}

}
