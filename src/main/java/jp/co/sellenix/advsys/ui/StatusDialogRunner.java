/*
 * Runnable that shows the download check outcome held in the frame's downloadResult, in a
 * cancelable dialog with a single OK button. Closing the dialog by any route clears the frame's
 * waiting flag through StatusDialogDismissListener.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class StatusDialogRunner implements Runnable
{
	/** 親 */
	final TaskAdvSysFrame owner;

	StatusDialogRunner( TaskAdvSysFrame owner )
	{
		this.owner = owner;
	}

	public void run()
	{
		final Resources r = EngineCore.context.getResources();

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				EngineCore.activity );
		builder.setTitle( r.getText( AppResources.CHECK_RESULT_TITLE ) ); // タイトル
		// The message comes from downloadResult: OK and NG each have their own text, Cancel
		// depends on needsRedownload, and any other status falls back to the check-failed message.
		switch ( owner.downloadResult )
		{
		case OK:
			// チェック成功
			builder.setMessage( r.getText( AppResources.CHECK_OK_MESSAGE ) );
			break;
		case NG:
			// チェック失敗
			builder.setMessage( r.getText( AppResources.CHECK_NG_MESSAGE ) );
			break;
		case Cancel:
			// With needsRedownload true, a Cancel result is shown as a failure rather than as a
			// cancellation.
			if ( owner.needsRedownload )
			{
				builder.setMessage( r.getText( AppResources.CHECK_FAILED_MESSAGE ) );
			}
			else
			{
				builder.setMessage( r
						.getText( AppResources.CHECK_CANCELED_MESSAGE ) );
			}
			break;
		default:
			builder.setMessage( r.getText( AppResources.CHECK_FAILED_MESSAGE ) );
			break;
		}
		AlertDialog dialog = builder
				.setCancelable( true ).setPositiveButton( "OK",
						new StatusDialogOkListener( this ) )//
				.setOnCancelListener( new StatusDialogCancelListener(this) ).create();
		// The dismiss listener is attached to the created dialog before show().
		dialog.setOnDismissListener(  new StatusDialogDismissListener(this) );
		dialog.show();
	}
}
