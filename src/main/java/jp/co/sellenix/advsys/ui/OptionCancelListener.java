/*
 * Cancel handler for the option dialog. Cancelling, for example with Back, is treated like 'No'
 * and sets fileCheckPassed to false.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class OptionCancelListener implements
		DialogInterface.OnCancelListener
{
	/** 親 */
	final OptionDialogRunner owner;

	OptionCancelListener( OptionDialogRunner owner )
	{
		this.owner = owner;
	}

	public void onCancel( DialogInterface dialog )
	{
		owner.owner.fileCheckPassed = false;
	}
}
