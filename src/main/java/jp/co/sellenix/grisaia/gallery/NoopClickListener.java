package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;

class NoopClickListener implements DialogInterface.OnClickListener {

	NoopClickListener(final BillingStartDialogTask bt) {

	}

	/**
	 * The button only closes the dialog; cleanup happens in the dismiss listener.
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {

	}

}
