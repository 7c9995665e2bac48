/*
 * Cancel listener for the purchase confirmation dialog; its handler leaves all shared state
 * unchanged.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnCancelListener {

	CancelClickListener(final BillingConfirmDialogTask bt) {

	}

	@Override
	public void onCancel(final DialogInterface dialog) {

	}

}
