/*
 * Positive-button handler of PurchaseWarningDialog; setting done to true makes
 * PurchaseWarningDismissListener skip its return-to-game branch.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class EnterPurchaseClickListener implements DialogInterface.OnClickListener{
	PurchaseWarningDialog owner;
	EnterPurchaseClickListener(PurchaseWarningDialog o){ owner = o; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		BillingCheckEvent.done = true;
    }
}
