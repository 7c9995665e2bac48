/*
 * Handler for the 'Yes' button of the option dialog and the only path shown that sets
 * fileCheckPassed to true.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class OptionYesListener implements
		DialogInterface.OnClickListener
{
	/** 親 */
	final OptionDialogRunner owner;

	OptionYesListener( OptionDialogRunner owner )
	{
		this.owner = owner;
	}

	public void onClick( DialogInterface dialog, int which )
	{
		owner.owner.fileCheckPassed = true;
	}
}
