/*
 * Dismiss listener of StorageSizeDialog; whichever button closed it, it only clears the waiting
 * flag and the billDialog reference, leaving done as the button set it.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

/**
 * ダイアログクリアのみ
 *
 */
class StorageDismissListener implements DialogInterface.OnDismissListener{
	StorageSizeDialog owner;
	StorageDismissListener(StorageSizeDialog o){ owner = o; }
	@Override
	public void onDismiss(DialogInterface dialog) {
		BillingCheckEvent.waiting = false;						// ダイアログを出す動作をクリアする
		BillingCheckEvent.billDialog = null;                        // ダイアログをクリア
    }
}
