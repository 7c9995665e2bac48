/*
 * Click handler for the font dialog's cancel button; its onClick does nothing, so pressing it only
 * lets AlertDialog dismiss the dialog.
 */
package jp.co.sellenix.advsys.advconfig.dialog;

import android.content.DialogInterface;

public class FontCancelListener implements DialogInterface.OnClickListener
{
	final FontChoiceDialog owner;
	
	public FontCancelListener(FontChoiceDialog d) {
		owner = d;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
	}
}
