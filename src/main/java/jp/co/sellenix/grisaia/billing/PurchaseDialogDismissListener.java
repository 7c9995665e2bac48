/*
 * Dismiss listener of the points confirmation dialog; whichever button closed it, it only nulls
 * BillingCheckEvent.cancelDialog.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

// ポイントを使用する。ポイントが足りる場合  　ダイアログクリアのみ
class PurchaseDialogDismissListener implements DialogInterface.OnDismissListener{
	PointPurchaseClickListener owner;
	PurchaseDialogDismissListener(PointPurchaseClickListener o){ owner = o; }
	@Override
	public void onDismiss(DialogInterface dialog) {
		BillingCheckEvent.cancelDialog = null;
    }
}
