/*
 * Thread that polls a given CheckBillBase every 250 ms and shows its messages in an alert dialog
 * on the thread that created it. The first loop ends on state 20560, or stops the thread on 20528
 * silently and on 20592 after posting the message. The second loop then runs until running is
 * cleared. On state 20608 it posts the message unless the service is in debug mode, and resets the
 * error either way; when polling ends, any open dialog is dismissed.
 */
package jp.co.sellenix.androidlib.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;

public class BillingPollThread extends Thread {

	/**
	 * Shared with ShowMessageTask, UpdateMessageTask and MessageDismissListener; the dismiss
	 * listener clears it.
	 */
	public static  String message = new String();

	public Activity activity = null;
	public Handler	handler = null;

	public CheckBillBase billingService = null;
	public AlertDialog dialog = null;
	/**
	 * volatile so a stop request made from another thread is seen by both loops.
	 */
	public volatile boolean running = true;

	public BillingPollThread(Activity _activity, CheckBillBase _billingService)
	{
		super();
		setName( "BillingThread" );
		running		= true;
		activity	= _activity;
		handler		= new Handler();
		billingService = _billingService;
	}

	public static void clearMessage()
	{
		message = "";
	}

	/**
	 * While a dialog is open, messages pile up one per line, so A followed by B shows A and B on
	 * two lines; otherwise a new dialog is posted showing only the new message.
	 */
	public void postMessage( String _message )
	{
		if( dialog != null )
		{
			//ダイアログ表示中はメッセージを追記する
			message	= message + "\n" + _message;
			handler.post( new UpdateMessageTask( this ) );
		}else{

			message	= _message;
			handler.post( new ShowMessageTask( this ) );

		}
	}

	@Override
	public void run()
	{
		while( running )
		{
		    if( billingService == null )
		    {
		        running = false;
		        break;
		    }
		    billingService.pollState();
		    int state = billingService.getState();

            if( state == 20528 )
            {
                //エラーなのでスレッドを停止させます。
                running = false;
                break;
            }
			if( state == 20592 )
            {
                postMessage( billingService.getMessage() );
                running = false;
                break;
            }
			if( state == 20560 )
			{
                break;
            }
			yield();
			try {
				sleep( 250 );
			} catch (InterruptedException e1) {
			}
		}

		//スレッドが停止されるまで状態を監視する
		while( running && billingService != null)
		{
		    billingService.pollState();
		    if( billingService.getState() == 20608 )
		    {
				if( !billingService.isDebugMode() )
				{
				    postMessage( billingService.getMessage() );
				}
	            //リセット
	            billingService.resetErrorState();
		    }
		    yield();
			try {
				sleep( 250 );
			} catch (InterruptedException e) {
			}
		}

	    if( dialog != null )
	    {
	    	dialog.dismiss();
	    	dialog = null;
	    }
	}

}
