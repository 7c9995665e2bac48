/*
 * Check listener that reports an MD5 check result on the given activity. NG and OK each build a
 * cancelable dialog with the matching message, and every other status shows nothing. The most
 * recently built dialog is kept in the dialog field.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.util.md5.CheckListener;
import jp.co.sellenix.androidlib.util.md5.CheckStatus;

class ResultAlertHandler implements CheckListener
{
	/**
	 * Last result dialog shown; stays null until the first NG or OK result arrives.
	 */
	AlertDialog dialog;

	final AdvActivity activity;

	ResultAlertHandler( AdvActivity activity )
	{
		this.activity = activity;
		this.dialog = null;
	}

	@Override
	public void onCheckFinished( final CheckStatus s )
	{
		switch ( s )
		{
		case NG:
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					activity );
			builder.setTitle( activity.getText( AppResources.CHECK_RESULT_TITLE )
					.toString() );
			builder.setMessage( activity.getText( AppResources.CHECK_NG_MESSAGE )
					.toString() );
			// OK has no listener, so it only closes the dialog; a cancel goes through
			// ResultCancelListener.
			builder.setCancelable( true )//
					.setPositiveButton( "OK", null )//
					.setOnCancelListener(
							new ResultCancelListener( this ) );
			dialog = builder.create();
			// Only the NG dialog gets a dismiss listener, which is a DismissHandler given this
			// handler.
			dialog
					.setOnDismissListener( new DismissHandler(
							this ) );
			dialog.show();
		}
			break;
		case OK:
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					activity );
			builder.setTitle( activity.getText( AppResources.CHECK_RESULT_TITLE )
					.toString() );
			builder.setMessage( activity.getText( AppResources.CHECK_OK_MESSAGE )
					.toString() );
			builder.setCancelable( true );
			builder.setPositiveButton( "OK", null );
			dialog = builder.create();
			dialog.show();
		}
			break;
		// Any status other than NG or OK, such as Cancel, leaves the screen unchanged.
		default:
			break;
		}
	}
}
