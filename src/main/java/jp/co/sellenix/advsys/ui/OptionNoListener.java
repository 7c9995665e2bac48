/*
 * Handler for the 'No' button of the option dialog that sets the frame's fileCheckPassed to false,
 * the same as cancelling.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class OptionNoListener implements
		DialogInterface.OnClickListener
{
	/** 親 */
	final OptionDialogRunner owner;

	OptionNoListener( OptionDialogRunner owner )
	{
		this.owner = owner;
	}

	public void onClick( DialogInterface dialog, int which )
	{
		owner.owner.fileCheckPassed = false;
	}
}
