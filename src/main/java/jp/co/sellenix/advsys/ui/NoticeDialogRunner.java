/*
 * Runnable that shows a cancelable dialog with the check-failed message. Pressing OK or cancelling
 * both end in a dismiss, where NoticeDismissListener sets the frame's waiting flag to false.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class NoticeDialogRunner implements Runnable
{
	/** 親 */
	final TaskAdvSysFrame owner;

	NoticeDialogRunner( TaskAdvSysFrame owner )
	{
		this.owner = owner;
	}

	public void run()
	{
		final Resources r = EngineCore.context.getResources();

		final AlertDialog dialog = new AlertDialog.Builder(
				EngineCore.activity ).setTitle( r.getText( AppResources.CHECK_RESULT_TITLE ) )
				.setMessage( r.getText( AppResources.CHECK_FAILED_MESSAGE ) )
				.setCancelable( true )//
				.setPositiveButton( "OK", new NoticeOkListener( this ) )//
				.setOnCancelListener( new NoticeCancelListener(this) ).create();//
		// The dismiss listener is set on the created dialog, not on the builder, and it is in
		// place before show().
		dialog.setOnDismissListener( new NoticeDismissListener( this ) );
		dialog.show();
	}
}
