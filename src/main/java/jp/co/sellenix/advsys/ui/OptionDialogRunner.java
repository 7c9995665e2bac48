/*
 * Runnable that shows a cancelable yes/no option dialog. 'Yes' sets the frame's fileCheckPassed to
 * true, 'No' or a cancel sets it to false, and closing it by any route clears waiting.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class OptionDialogRunner implements Runnable
{
	/** 親 */
	final TaskAdvSysFrame owner;

	OptionDialogRunner( TaskAdvSysFrame owner )
	{
		this.owner = owner;
	}

	public void run()
	{
		final Resources r = EngineCore.context.getResources();

		final AlertDialog dialog = new AlertDialog.Builder(
				EngineCore.activity ).setTitle( r.getText( AppResources.OPTION_TITLE ) )
				.setMessage( r.getText( AppResources.OPTION_MESSAGE ) )
				.setCancelable( true )//
				.setPositiveButton( "はい", new OptionYesListener( this ) )
				.setNegativeButton( "いいえ", new OptionNoListener( this ) )
				.setOnCancelListener( new OptionCancelListener( this ) )//
				.create();
		// The dismiss listener is attached after create() and before show(); the button and cancel
		// listeners write fileCheckPassed before it runs.
		dialog.setOnDismissListener( new OptionDismissListener( this ) );
		dialog.show();
	}
}
