/*
 * Retry button of NetworkErrorDialog; setting done to true makes NetworkErrorDismissListener skip
 * its return-to-game branch.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

/**
 * リトライが要求された場合
 *
 */
class RetryClickListener implements DialogInterface.OnClickListener{
	NetworkErrorDialog owner;
	RetryClickListener(NetworkErrorDialog o){ owner = o; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		BillingCheckEvent.done = true;
    }
}
