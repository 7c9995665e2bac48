/*
 * Return button of NetworkErrorDialog; setting done to false makes NetworkErrorDismissListener run
 * its return-to-game branch.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

/**
 * １画面前に戻るが指定された場合
 *
 */
class ReturnClickListener implements DialogInterface.OnClickListener{
	NetworkErrorDialog owner;
	ReturnClickListener(NetworkErrorDialog o){ owner = o; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		BillingCheckEvent.done = false;
    }
}
