/*
 * Click listener that dismisses the dialog it was clicked in, skipping a null dialog; no shared
 * state changes.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;

class CloseDialogClickListener implements DialogInterface.OnClickListener {

	CloseDialogClickListener(final PurchaseFlow pf) {

	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {

		if (dialog != null) {
			dialog.dismiss();
		}

	}

}
