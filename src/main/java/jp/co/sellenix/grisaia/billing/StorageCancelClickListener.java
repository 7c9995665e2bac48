/*
 * Back button of StorageSizeDialog; it sets done to false, which StorageDismissListener itself
 * does not read.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class StorageCancelClickListener implements DialogInterface.OnClickListener{
	StorageSizeDialog owner;
	StorageCancelClickListener(StorageSizeDialog o){ owner = o; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		BillingCheckEvent.done = false;
    }
}
