/*
 * Negative-button handler of the point shortage dialog; it only closes the dialog, after which
 * PointDialogDismissListener clears cancelDialog.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class PointCancelClickListener implements DialogInterface.OnClickListener{
	PointPurchaseClickListener owner;
	PointCancelClickListener(PointPurchaseClickListener o){ owner = o; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog != null){          // ダイアログクリア
			dialog.dismiss();
		}
    }
}
