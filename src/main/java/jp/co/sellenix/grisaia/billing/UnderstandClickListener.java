/*
 * Acknowledge button of InGameBillingDialog; it sets done to true before the dialog closes and
 * InGameBillingDismissListener runs.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

/**
 * 了解ボタンが押された時の挙動
 *
 */
class UnderstandClickListener implements DialogInterface.OnClickListener{
	InGameBillingDialog owner;
	UnderstandClickListener(InGameBillingDialog o){ owner = o; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		BillingCheckEvent.done = true;
    }
}
