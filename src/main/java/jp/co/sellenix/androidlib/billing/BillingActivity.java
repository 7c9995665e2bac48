/*
 * Base activity that ties the shared billing service to the activity lifecycle and runs a
 * BillingChecker thread while the activity is alive. onCreate initializes the static
 * billingService, stops any earlier checker and starts a new one bound to this activity. onStart
 * and onStop forward to the service's onResume and onPause, and onNewIntent hands intents to it.
 * finish and onDestroy both close dialogs, call onDestroy2 on the service and stop the checker;
 * subclasses implement onBillingUpdate, which the checker calls on the UI thread.
 */
package jp.co.sellenix.androidlib.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

//---------------------------------------------------------------------------

/**
*
* Activity を継承し、独自のAppInstBillingを実現したい場合のベースクラス
*
**/
abstract public class BillingActivity extends Activity
{
	/**
	 * Static so that a checker started by one activity instance can be found and stopped by the
	 * next.
	 */
	public static BillingChecker billingChecker = null;
	public static  CheckBillBase billingService = null;

	public ProgressDialog	progressDialog	= null;
	public AlertDialog 		messageDialog	= null;

	/**
	 * Clears running, then blocks in join until the thread leaves its loop, which can take up to
	 * one 500 ms or 250 ms sleep; only after that are its references dropped.
	 */
	void stopChecker()
	{
		if(billingChecker != null) {
			BillingActivity.billingChecker.running = false;

			try	{
				BillingActivity.billingChecker.join();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}

			BillingActivity.billingChecker.activity = null;
			BillingActivity.billingChecker = null;
		}

	}

	abstract public void onBillingUpdate();

	//---------------------------------------------------------------------------
	@Override
	public void finish()
	{
		logMessage( "BillingActivity: finish()" );

		if(BillingActivity.billingService != null) {
			BillingActivity.billingService.onDestroy2();
		}

		stopChecker();

		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(messageDialog != null) {
			messageDialog.dismiss();
			messageDialog = null;
		}

		super.finish();
	}

	/**
	 * Both helpers have empty bodies, so the error cases in onCreate produce no visible output.
	 */
	static void logMessage(String logMessage)
	{
	}

	static void showErrorMessage(String message){
	}


	//---------------------------------------------------------------------------
	@Override
	protected void onCreate( Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );

		logMessage( "BillingActivity: onCreate" );

		//---------------------------------------------------------------------------
		// window
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before any content view is set, so subclasses must call
        // super.onCreate before setting their layout.
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        //プロパティでAppInstBillingクラスの指定がない場合は、エラーにしてやめる。
	    if( BillingActivity.billingService == null )
	    {
	    	showErrorMessage( "CheckBillクラスが設定されてません" );
	    }else{
	        // A failed initialize still falls through and starts the checker below.
	        if(!BillingActivity.billingService.initialize())
	        {
	            showErrorMessage( "アプリ内課金が使えない" );
	        }

		    //■既にCheckbilling background threadが動いていたら、
		    //ここで停止させておく。
		    stopChecker();
		    // The same activity is passed as the owner and as the context for its dialogs.
		    BillingActivity.billingChecker = new BillingChecker ( this , this );
		    BillingActivity.billingChecker.start();

	    }

	}


	@Override
	protected void onDestroy()
	{
		logMessage( "BillingActivity: onDestroy()" );

		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(messageDialog != null)
		{
			messageDialog.dismiss();
			messageDialog = null;
		}

		if( BillingActivity.billingService != null )
			BillingActivity.billingService.onDestroy2();

		stopChecker();

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if( BillingActivity.billingService != null )
			BillingActivity.billingService.handleIntent(intent);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Together with onStop this keeps the service resumed only while the activity is visible.
		if( BillingActivity.billingService != null )
			BillingActivity.billingService.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if( BillingActivity.billingService != null )
			BillingActivity.billingService.onPause();
	}

}
