/*
 * Cancel handler for the NG result dialog that dismisses it, which runs the DismissHandler set by
 * ResultAlertHandler.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class ResultCancelListener implements DialogInterface.OnCancelListener
{
	/** 親 */
	final ResultAlertHandler owner;

	ResultCancelListener( ResultAlertHandler owner )
	{
		this.owner = owner;
	}

	public void onCancel( DialogInterface dialog )
	{
		dialog.dismiss();
	}
}
