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

	public LicenseChecker checker = null; 		//!< ライセンスチェッカー
	Handler handler = new Handler();	//!< UIスレッド用ハンドラ

	private Thread checkThread = null;		//!< チェックスレッド

    volatile boolean stopRequested = false;

	Bundle savedState = null;	//!< 保留状態を保存する
	Intent pendingIntent = null;//!< 保留状態のインテントを保有する
	boolean bundlePending = false;	//!< ペンディング状態バンドルあり
	boolean intentPending = false;	//!< ペンディング状態インテントあり
    boolean startPending = false;	//!< ペンディング状態のスタート処理あり
    boolean resumePending = false;	//!< ペンディング状態のレジューム処理あり

    public CheckBillBase billingChecker = null;		//!< 課金チェックオブジェクト
    public BillingPollThread billingThread = null;	//!< 課金支払いスレッド

    public Object lock = new Object();              //!< 同時アクセス防止ロック
    public AlertDialog alertDialog = null;	//!< アラートダイアログ

	/**
	 * ライセンスチェックを行うスレッドを起動する
	 * スレッドが既に動作中の場合は何もしない
	 */

	private void startLicenseThread() {
	        
	    if(checker.getCheckerType() == LicenseChecker.CHECKER_ETC){
            Log.e("PROT","================================================================");
            Log.e("PROT","LicenseCheckerでイベント用のタイプが使用されています イベント以外)");
            Log.e("PROT","では使用できないチェッカーです　通過を許可[ "+LicenseChecker.eventMode+" ])");
            Log.e("PROT","================================================================");
	    }

		if (checkThread == null){
            checker.resetState(); 			//!< ステータスを初期化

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
		
		if(billingChecker != null){
			if (billingChecker.onActivityResult(requestCode, resultCode, data) == false) {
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

        return (checker != null) ? checker.createDialog(id, args) : null;
    }

	/**
	 * 作成時に明示的にチェッカーを指定する必要が有る
	 * @param bundle
	 */

    @Override
    protected void onCreate(Bundle bundle){
		context = this;
        activity = this; //!< 強制コンテキストアップキャスト
        
        if(checker == null){
            throw new RuntimeException("Activity::checker=null(onCreate)");
        }
            
	    super.onCreate(bundle);

		checker.setContext(context);
	    if(checker.isLicensed(this, bundle)){	    
            onLicensed(bundle); //!< 復帰処理を実行させる
            savedState = null;
	    } else {
	        bundlePending = true; //!< 後で呼び出す。
	        savedState = bundle; //!< 後で呼び出す。

	    }

		startLicenseThread();

		if(billingChecker != null) {
            if (! billingChecker.initialize()){
                Log.e("Checker","むアプリ内課金がサポートされていないぞ");
            } else {

                billingThread = new BillingPollThread(activity, billingChecker);
                billingThread.start();
            }
		}
	}


	/**
	 * チェックスレッドと課金スレッドを終了し、リソースを解放する
	 */

	@Override
	protected void onDestroy(){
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

		if(checker != null){
			checker.dismissProgress();
		}

		if (alertDialog != null){
		    alertDialog.dismiss();
		    alertDialog = null;
		}

		if(billingThread != null){
			billingThread.running = false;
			billingThread.interrupt();
			try {
			    billingThread.join();
			} catch (InterruptedException e) {
				//Nothing
			}
			billingThread = null;
		}
		
		if(this.isFinishing()){
			if(billingChecker != null){
				billingChecker.onDestroy2();
				billingChecker = null;
			}
			
			if(checker != null){
				checker.release();
				checker = null;
			}
		}
		
		// ここでコールバック処理も行う
		
		onLicensedDestroy();
		
		if(billingChecker != null){
			billingChecker.onDestroy2();
			billingChecker = null;
		}
		
		if(checker != null){
			checker.release();
			checker = null;
		}	
		
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent){

        // コンテキストを再設定する
        this.context = this;

        if(checker == null){
            throw new RuntimeException("Activity::checker=null(onNewIntent)");
        }

        startPending = false;
        resumePending = false;        

		super.onNewIntent(intent);

		if(checker.isLicensedIntent(intent) == true) {
			intentPending = false;
			if(billingChecker != null) {
				billingChecker.handleIntent(intent);
			}

			onLicensedIntent(intent); //!< 復帰処理を実行させる
		} else {
			intentPending = true; //!< 後で呼び出す。
			pendingIntent = intent;
		}

		startLicenseThread();		

	}

    /**
     * ポーズ時に呼び出す
     */

    @Override
    protected void onPause(){
    
        super.onPause();
        
        if(checker.shouldCallOnPause() == true){
            onLicensedPause();
        }
    }    

    /**
     * PrepareDialogをチェッカーに転送する
     */

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args){
        if(checker != null){
            checker.prepareDialog(id, dialog, args);
        }
    }

	/**
	 * 再開時のライセンス確認
	 */

	@Override
	protected void onResume() {
		super.onResume();

		if (checker.isResumeReady()){
		    resumePending = false;   	
			onLicensedResume();     		
		} else {
            resumePending = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if(checker.isStartReady()){        
			startPending = false;
			if(billingChecker != null) {
				billingChecker.onResume();
			}

			onLicensedStart();
		}else{            
		    startPending = true;
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();

		if(checker.shouldCallOnStop() == true){

			if(billingChecker != null) {
				billingChecker.onPause();
			}

			if(checker.state == LicenseChecker.STATE_CHECKING){
				if (checkThread != null){
					stopRequested = true;
					try {
						checkThread.join();
					} catch (InterruptedException e) {
						//Nothing
					}
					checkThread = null;
				}
				checker.dismissProgress();
			}
		}

		onLicensedStop();
	}

}
