/*
 * Button handler of InGameBillingStartDialog with an empty body; AlertDialog still closes the
 * dialog after the click.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class StartOkClickListener implements DialogInterface.OnClickListener{
	InGameBillingStartDialog owner;
	StartOkClickListener(InGameBillingStartDialog o){ owner = o; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
    }
}
