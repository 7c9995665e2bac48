/*
 * Handles the open-browser prompt's no button by dismissing it, which runs the listener that
 * clears PurchaseFlow.pointDialog.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	DismissClickListener(final OpenBrowserPromptClickListener ob) {
	}

	@Override
	public void onClick(final DialogInterface di, final int whichButton) {

		if (di != null) {
			di.dismiss();
		}

	}

}
