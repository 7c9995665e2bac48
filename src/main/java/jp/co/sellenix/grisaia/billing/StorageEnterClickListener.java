/*
 * Forward button of StorageSizeDialog; it sets done to true, the value that
 * StorageCancelClickListener sets to false.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class StorageEnterClickListener implements DialogInterface.OnClickListener{
	StorageSizeDialog owner;
	StorageEnterClickListener(StorageSizeDialog o){ owner = o; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		BillingCheckEvent.done = true;
    }
}
