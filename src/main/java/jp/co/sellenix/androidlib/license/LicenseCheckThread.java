/*
 * Background thread that runs one license check for a CheckerActivity and then replays deferred
 * lifecycle work. It first posts ShowProgressRunnable and polls every 33 ms until the progress
 * dialog shows. Next, while the state is below STATE_SHOW_WARNING, not STATE_CHECKING, and no stop
 * is requested, it posts RetryCheckRunnable and spins until the checker clears busy. Finally it
 * posts the toast and result-dialog runnables. For a final state above STATE_SHOW_WARNING it also
 * posts the pending hooks in a fixed order; otherwise it drops them all.
 */
package jp.co.sellenix.androidlib.license;

/**
 * ライセンスチェックを行うスレッド
 */

class LicenseCheckThread extends Thread {
    /**
     * アクティビティ
     */
	final CheckerActivity thiz;

	/**
	 * コンストラクタ
	 * @param	parent	アクティビティのインスタンス
	 */
	
	LicenseCheckThread(CheckerActivity parent){
	    super();
	    thiz = parent;
	}

	/**
	 * ライセンスチェック処理<br>
	 * プログレスダイアログ表示　＞　リトライ　＞　チェック終了　＞　保留処理の実行
	 */

	@Override
	public void run(){

        // Resets any stop request left by onStop, so a new run does not end at once.
        thiz.stopRequested = false;

		if(thiz.context != null){
			if (thiz.licenseChecker.progressDialog == null) {
				thiz.handler.post(new ShowProgressRunnable(this));

				// プログレス表示待ち
				while(!thiz.licenseChecker.isProgressShowing() && !thiz.stopRequested) {
					Thread.yield();
					try {
						Thread.sleep(33);
					} catch (InterruptedException e) {
						// Ok
					}
				}
			}
		}
		
		// Example: NullLicenseChecker goes from 0 to 50 in one startCheck, so there is a single
		// pass. ServerLicenseChecker sets 1 and returns, so passes repeat until its listener
		// writes 30, 40 or 50.
		while(((thiz.licenseChecker.getState() < LicenseChecker.STATE_SHOW_WARNING)) &&
		        (!thiz.stopRequested) && (thiz.licenseChecker.getState() != LicenseChecker.STATE_CHECKING)){

			// busy is set before the post; startCheck, or RetryCheckRunnable itself, clears it on
			// the UI thread.
			thiz.licenseChecker.busy = true;
			thiz.handler.post(new RetryCheckRunnable(this));

			// チェック処理の終了待ち
			while(thiz.licenseChecker.busy == true) {
				Thread.yield();
				try {
					Thread.sleep(33);
				} catch (InterruptedException e) {
					// Ok
				}					
			}
		}            

		thiz.handler.post(new ToastAndDismissRunnable(this));
		thiz.handler.post(new ShowResultDialogRunnable(this));

		// Only STATE_NOT_LICENSED (40) and STATE_ALLOWED (50) pass. STATE_SHOW_WARNING (30) and a
		// stopped run clear the pending work instead.
		if((!thiz.stopRequested) && (thiz.licenseChecker.getState() > LicenseChecker.STATE_SHOW_WARNING)){
			
			// Billing state 20592 is the same value that makes ShowResultDialogRunnable show the
			// billing dialog; in that case all pending work is dropped.
			if(thiz.billing != null && thiz.billing.getState() == 20592){
				thiz.savedState = null;
				thiz.pendingIntent = null;
				thiz.bundlePending = false;
				thiz.startPending = false;
				thiz.intentPending = false;
			    thiz.resumePending = false;
			} else {
				if(thiz.bundlePending == true){
					thiz.handler.post(new RestoreStateRunnable(this));
				}                        
				
				// Posted only for STATE_ALLOWED when checkData accepts the signature with 0. The
				// base checkData always returns 0.
				if(thiz.licenseChecker.getState() == LicenseChecker.STATE_ALLOWED){
					String checkData = thiz.licenseChecker.getSignature();
					if (thiz.licenseChecker.checkData(checkData) == 0) {
						thiz.handler.post(new LicenseAcceptedRunnable(this));
					}
				}                        

				if (thiz.intentPending == true){
					thiz.handler.post(new RestoreIntentRunnable(this));
				}

				if(thiz.startPending == true){
				    thiz.handler.post(new OnStartedRunnable(this));   
                }                        
				
				if(thiz.resumePending == true){
				    thiz.handler.post(new OnResumedRunnable(this));
				}               

			}
		} else {
			thiz.savedState = null;
			thiz.pendingIntent = null;
			thiz.bundlePending = false;
			thiz.startPending = false;
			thiz.intentPending = false;
			thiz.resumePending = false;
		}

	}
}
