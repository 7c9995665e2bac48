/*
 * Background thread that polls the static billing service and drives dialogs on the activity's UI
 * thread through a Handler. It first posts a progress dialog and polls every 500 ms: state 20560
 * ends the waiting, while 20528 or 20592 shows the service message and stops the thread. After
 * posting the progress dismissal, it polls every 250 ms. In that phase state 20608 shows the
 * message and resets the error, and each pass posts a RefreshTask until running is cleared.
 */
package jp.co.sellenix.androidlib.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;

class BillingChecker extends Thread {
	final BillingActivity owner;
	public Activity activity = null;
	public Handler handler = null;
	public String message = new String();
	public AlertDialog dialog = null;
	/**
	 * Cleared by stopChecker, or here on an error state, to end both polling loops.
	 */
	public boolean running = true;

	BillingChecker(BillingActivity owner, Activity activity)
	{
		super();
		this.owner = owner;
		this.running = true;
		this.activity = activity;
		// The constructor runs on the UI thread from onCreate, so this Handler runs every posted
		// task on that thread.
		this.handler = new Handler();
	}

	/**
	 * Stores the message for ErrorDialogTask to read on the UI thread, after dismissing any
	 * earlier error dialog.
	 */
	public void showDialog( String message )
	{
		this.message = message;
		//前のエラーダイアログが残っていた場合は破棄
		if( this.dialog != null )
		{
			this.dialog.dismiss();
			this.dialog = null;
		}

		this.handler.post( new ErrorDialogTask( this ) );
	}

	@Override
	public void run()
	{
	    handler.post( new ProgressDialogTask( this ) );

		while( running )
		{
		    if( BillingActivity.billingService == null )
		    {
		        running = false;
		        break;
		    }
		    BillingActivity.billingService.pollState();
		    int state = BillingActivity.billingService.getState();

			if( state == 20528 )
			{
				//エラー時のダイアログ
				this.showDialog( BillingActivity.billingService.getMessage() );
			    //エラーなのでスレッドを停止させます。
			    running = false;
			    break;

			}
			else if( state == 20592 )
			{
				//エラー時のダイアログ
				this.showDialog( BillingActivity.billingService.getMessage() );
			    //エラーなのでスレッドを停止させます。
			    running = false;
			    break;
			}
			else if(state == 20560 )
			{
			    //プログレスを消して次のループへ進む
			    break;
			}
			this.yield();
			try {
				this.sleep( 500 );
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		handler.post( new DismissProgressTask( this ) );

		//Activityが破棄されたらチェックするスレッドも終了させる
		while( this.running && BillingActivity.billingService != null)
		{
		    BillingActivity.billingService.pollState();
		    if( BillingActivity.billingService.getState() == 20608 )
		    {
		        this.showDialog( BillingActivity.billingService.getMessage() );
		        //リセット
		        BillingActivity.billingService.resetErrorState();
		    }
		    handler.post( new RefreshTask( this ) );
		    this.yield();
			try {
				this.sleep( 250 );
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

	}

}
