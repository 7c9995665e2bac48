/*
 * Dismiss listener of the point shortage dialog; it nulls BillingCheckEvent.cancelDialog so no
 * closed dialog stays referenced.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class PointDialogDismissListener implements DialogInterface.OnDismissListener{
	PointPurchaseClickListener owner;
	PointDialogDismissListener(PointPurchaseClickListener o){ owner = o; }
	@Override
	public void onDismiss(DialogInterface dialog) {
		BillingCheckEvent.cancelDialog = null;
    }
}
