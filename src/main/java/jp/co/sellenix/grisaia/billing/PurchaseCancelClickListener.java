/*
 * Negative-button handler of the points confirmation dialog; it closes the dialog and records no
 * purchase, leaving PurchaseDialogDismissListener to clear cancelDialog.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

// ポイントを使用する。ポイントが足りる場合
class PurchaseCancelClickListener implements DialogInterface.OnClickListener{
	PointPurchaseClickListener owner;
	PurchaseCancelClickListener(PointPurchaseClickListener o){ owner = o; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog != null){          // ダイアログクリア
			dialog.dismiss();
		}
    }
}
