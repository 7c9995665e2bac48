/*
 * Base activity that holds back a subclass's lifecycle callbacks until a LicenseChecker has a
 * result. Each lifecycle method asks the checker whether it is ready. If it is, the matching
 * onLicensed hook runs at once; if not, a pending flag is set and the Bundle or Intent is kept.
 * onCreate and onNewIntent start a LicenseCheckThread, which reads those flags when the check ends
 * and posts the delayed hooks to the UI thread through handler. A subclass must assign
 * licenseChecker, and optionally billing, before calling super.onCreate. onDestroy stops both
 * background threads and releases the checker and billing object.
 */
package jp.co.sellenix.androidlib.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import jp.co.sellenix.androidlib.billing.BillingPollThread;
import jp.co.sellenix.androidlib.billing.CheckBillBase;

/**
 * CheckerActivityでライセンスチェック機能を簡単に付加するベースクラス
 */

public abstract class CheckerActivity extends Activity {

	Context context = null; 		//!< コンテキスト
	public Activity activity = null;//!< アクティビティ

	public LicenseChecker licenseChecker = null; 		//!< ライセンスチェッカー
	/**
	 * Created with the activity on the UI thread, so every runnable posted here by
	 * LicenseCheckThread runs on that thread.
	 */
	Handler handler = new Handler();	//!< UIスレッド用ハンドラ

	private Thread checkThread = null;		//!< チェックスレッド

    /**
     * Written by the UI thread to make LicenseCheckThread leave its wait loops. It is volatile so
     * the thread's polling sees the write; the thread resets it to false at the start of each run.
     */
    volatile boolean stopRequested = false;

	Bundle savedState = null;	//!< 保留状態を保存する
	Intent pendingIntent = null;//!< 保留状態のインテントを保有する
	/**
	 * The pending flags record lifecycle steps that arrived before the checker was ready.
	 * LicenseCheckThread either replays them or clears them once the check ends.
	 */
	boolean bundlePending = false;	//!< ペンディング状態バンドルあり
	boolean intentPending = false;	//!< ペンディング状態インテントあり
    boolean startPending = false;	//!< ペンディング状態のスタート処理あり
    boolean resumePending = false;	//!< ペンディング状態のレジューム処理あり

    public CheckBillBase billing = null;		//!< 課金チェックオブジェクト
    public BillingPollThread billingThread = null;	//!< 課金支払いスレッド

    /**
     * Held by ToastAndDismissRunnable while it closes the progress dialog.
     */
    public Object lock = new Object();              //!< 同時アクセス防止ロック
    /**
     * The result dialog currently shown. ShowResultDialogRunnable replaces it, the dismiss
     * listeners set it to null, and onDestroy dismisses it.
     */
    public AlertDialog alertDialog = null;	//!< アラートダイアログ

	/**
	 * ライセンスチェックを行うスレッドを起動する
	 * スレッドが既に動作中の場合は何もしない
	 */

	private void startLicenseThread() {
	        
	    // A CHECKER_ETC checker only produces this warning in the log; the check still goes ahead.
	    if(licenseChecker.getCheckerType() == LicenseChecker.CHECKER_ETC){
            Log.e("PROT","================================================================");
            Log.e("PROT","LicenseCheckerでイベント用のタイプが使用されています イベント以外)");
            Log.e("PROT","では使用できないチェッカーです　通過を許可[ "+LicenseChecker.eventMode+" ])");
            Log.e("PROT","================================================================");
	    }

		// An existing thread is never replaced. The field is cleared only in onStop and onDestroy,
		// so until then later calls start no new check. resetState returns the checker to
		// STATE_INIT only if it was halted in STATE_CHECKING.
		if (checkThread == null){
            licenseChecker.resetState(); 			//!< ステータスを初期化

			checkThread = new LicenseCheckThread(this);

			checkThread.start(); 		//!< チェックスレッドを開始
		}

	}

	/**
	 * ライセンスチェックが通過していることを通知する
	 */

    protected abstract void onLicenseAccepted();

	/**
	 * インテントを受け取ったときに呼び出す
	 * チェッカーがインテントを受理したときのみ呼び出される
	 * @param intent インテント
	 */

	protected void onLicensedIntent(Intent intent){
	}

	/**
	 * onCreate()呼び出しの際コールされる
	 * この呼び出しの要件はライセンスが確認できていること
	 */

	protected void onLicensed(Bundle savedInstanceState){
	}

	/**
	 * onStart()呼び出しの際コールされる
	 * この呼び出しの要件はライセンスが確認できていること
	 */	

	protected void onLicensedStart(){		
	}

	/**
	 * onResume()呼び出しの際コールされる
	 * この呼び出しの要件はライセンスが確認できていること
	 */

	protected void onLicensedResume(){
	}
	
	/**
	 * onPause()呼び出しの際コールされる
	 */

	protected void onLicensedPause(){		
	}	

	/**
	 * onStop()呼び出しの際コールされる
	 */

	protected void onLicensedStop(){
	}	

	/**
	 * onDestroy()呼び出しの際コールされる
	 */

	protected void onLicensedDestroy(){
	}	

	//*****************************************************************************
	// LicenseChecker用ライフサイクル処理
	//*****************************************************************************

	/**
	 * アクティビティリザルト
	 * 課金チェッカーが処理しなかった場合のみ既定の処理に渡す
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
		// The billing object sees the result first; only when it returns false does the Activity
		// default handling get it.
		if(billing != null){
			if (billing.onActivityResult(requestCode, resultCode, data) == false) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				//! 消化済
			}			
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    /**
     * CreateDialogのオーバーライドで対処
     * 
     * @param id
     * @param args
     */
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args){

        // Managed dialog creation is handed to the checker. The base checker returns null, as this
        // does when there is no checker.
        return (licenseChecker != null) ? licenseChecker.createDialog(id, args) : null;
    }

	/**
	 * 作成時に明示的にチェッカーを指定する必要が有る
	 * @param bundle
	 */

    @Override
    protected void onCreate(Bundle bundle){
		context = this;
        activity = this; //!< 強制コンテキストアップキャスト
        
        // Checked before super.onCreate, since everything below depends on the checker.
        if(licenseChecker == null){
            throw new RuntimeException("Activity::licenseChecker=null(onCreate)");
        }
            
	    super.onCreate(bundle);

		licenseChecker.setContext(context);
	    // For the shown checkers this is true once state is at least STATE_SHOW_WARNING (30).
	    // Otherwise the Bundle is kept so RestoreStateRunnable can pass it to onLicensed later.
	    if(licenseChecker.isLicensed(this, bundle)){	    
            onLicensed(bundle); //!< 復帰処理を実行させる
            savedState = null;
	    } else {
	        bundlePending = true; //!< 後で呼び出す。
	        savedState = bundle; //!< 後で呼び出す。

	    }

		// Started after bundlePending is set, so the thread sees the flag when it finishes.
		startLicenseThread();

		// Billing is optional. If initialize fails, only an error is logged and no poll thread is
		// started.
		if(billing != null) {
            if (! billing.initialize()){
                Log.e("Checker","むアプリ内課金がサポートされていないぞ");
            } else {

                billingThread = new BillingPollThread(activity, billing);
                billingThread.start();
            }
		}
	}


	/**
	 * チェックスレッドと課金スレッドを終了し、リソースを解放する
	 */

	@Override
	protected void onDestroy(){
		// Set the flag, interrupt to break the 33 ms sleeps, then join, so the thread has exited
		// before the checker is released below.
		if (checkThread != null) {
			stopRequested = true;
			checkThread.interrupt();
			try {
				checkThread.join();
			} catch (InterruptedException e) {
				// Ok
			}
			checkThread = null;
		}

		if(licenseChecker != null){
			licenseChecker.dismissProgress();
		}

		if (alertDialog != null){
		    alertDialog.dismiss();
		    alertDialog = null;
		}

		if(billingThread != null){
			// running is cleared and the thread interrupted and joined before the billing object
			// it polls is released.
			billingThread.running = false;
			billingThread.interrupt();
			try {
			    billingThread.join();
			} catch (InterruptedException e) {
				//Nothing
			}
			billingThread = null;
		}
		
		// When finishing, billing and the checker are released before onLicensedDestroy. Otherwise
		// the block after the hook releases them, so both are released on every destroy.
		if(this.isFinishing()){
			if(billing != null){
				billing.onDestroy2();
				billing = null;
			}
			
			if(licenseChecker != null){
				licenseChecker.release();
				licenseChecker = null;
			}
		}
		
		// ここでコールバック処理も行う
		
		onLicensedDestroy();
		
		if(billing != null){
			billing.onDestroy2();
			billing = null;
		}
		
		if(licenseChecker != null){
			licenseChecker.release();
			licenseChecker = null;
		}	
		
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent){

        // コンテキストを再設定する
        this.context = this;

        if(licenseChecker == null){
            throw new RuntimeException("Activity::licenseChecker=null(onNewIntent)");
        }

        // Earlier start and resume pendings are dropped here; the lifecycle calls that follow set
        // them again if the checker is still not ready.
        startPending = false;
        resumePending = false;        

		super.onNewIntent(intent);

		// An accepted intent goes to billing first and then to onLicensedIntent. Otherwise only
		// the latest intent is kept for RestoreIntentRunnable.
		if(licenseChecker.isLicensedIntent(intent) == true) {
			intentPending = false;
			if(billing != null) {
				billing.handleIntent(intent);
			}

			onLicensedIntent(intent); //!< 復帰処理を実行させる
		} else {
			intentPending = true; //!< 後で呼び出す。
			pendingIntent = intent;
		}

		// Does nothing if a thread object is still held; see startLicenseThread.
		startLicenseThread();		

	}

    /**
     * ポーズ時に呼び出す
     */

    @Override
    protected void onPause(){
    
        super.onPause();
        
        // Unlike start and resume, pause has no pending path: if the checker says no, the hook is
        // simply skipped.
        if(licenseChecker.shouldCallOnPause() == true){
            onLicensedPause();
        }
    }    

    /**
     * PrepareDialogをチェッカーに転送する
     */

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args){
        if(licenseChecker != null){
            licenseChecker.prepareDialog(id, dialog, args);
        }
    }

	/**
	 * 再開時のライセンス確認
	 */

	@Override
	protected void onResume() {
		super.onResume();

		// When not ready, resumePending lets LicenseCheckThread post OnResumedRunnable after a
		// passing result.
		if (licenseChecker.isResumeReady()){
		    resumePending = false;   	
			onLicensedResume();     		
		} else {
            resumePending = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// billing.onResume is paired with billing.onPause in onStop and runs only once the checker
		// allows start.
		if(licenseChecker.isStartReady()){        
			startPending = false;
			if(billing != null) {
				billing.onResume();
			}

			onLicensedStart();
		}else{            
		    startPending = true;
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();

		if(licenseChecker.shouldCallOnStop() == true){

			if(billing != null) {
				billing.onPause();
			}

			// Only for a check halted in STATE_CHECKING: the thread is asked to stop and joined
			// without an interrupt. The field is then cleared so the next startLicenseThread
			// builds a fresh thread.
			if(licenseChecker.state == LicenseChecker.STATE_CHECKING){
				if (checkThread != null){
					stopRequested = true;
					try {
						checkThread.join();
					} catch (InterruptedException e) {
						//Nothing
					}
					checkThread = null;
				}
				licenseChecker.dismissProgress();
			}
		}

		// Runs on every stop, whatever shouldCallOnStop returned.
		onLicensedStop();
	}

}
