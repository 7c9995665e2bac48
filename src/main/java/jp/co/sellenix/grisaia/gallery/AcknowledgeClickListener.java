/*
 * Sets the shared PurchaseFlow.pending flag to true when the load-game check dialog's only button
 * is pressed.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;

class AcknowledgeClickListener implements DialogInterface.OnClickListener {

	AcknowledgeClickListener(final LoadGameCheckDialogTask lc) {

	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {
		PurchaseFlow.pending = true;

	}

}
