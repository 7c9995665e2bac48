/*
 * Handles the storage size dialog's accept button by setting PurchaseFlow.pending true before the
 * dialog closes and resets busy2.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;

class ConfirmStorageClickListener implements DialogInterface.OnClickListener {

	ConfirmStorageClickListener(final StorageSizeDialogTask sz) {

	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {

		PurchaseFlow.pending = true;

	}

}
