/*
 * Back button of PurchaseWarningDialog; setting done to false makes PurchaseWarningDismissListener
 * run its return-to-game branch.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class ReturnToScreenClickListener implements DialogInterface.OnClickListener{
	PurchaseWarningDialog owner;
	ReturnToScreenClickListener(PurchaseWarningDialog o){ owner = o; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		BillingCheckEvent.done = false;
    }
}
