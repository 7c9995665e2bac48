/*
 * Dismiss listener of the browser confirmation dialog; it drops the cancelDialog reference so the
 * next confirmation starts from null.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class DialogClearDismissListener implements DialogInterface.OnDismissListener{
	OpenBrowserClickListener owner;
	DialogClearDismissListener(OpenBrowserClickListener o){ owner = o; }
	@Override
	public void onDismiss(DialogInterface dialog) {
		BillingCheckEvent.cancelDialog = null;
    }
}
