/*
 * Runs on the UI thread for each pass of the check loop. It calls startCheck unless the checker is
 * in STATE_CHECKING, in which case it only clears busy so the waiting thread can go on.
 */
package jp.co.sellenix.androidlib.license;

/**
 * リトライ処理用のRunnable
 * リトライの結果～Busyを終了する
 */

class RetryCheckRunnable implements Runnable {
    
    final LicenseCheckThread thread;
    
    RetryCheckRunnable(LicenseCheckThread parent){
        thread = parent;
    }
    
	@Override
	public void run() {

		if (thread.thiz.licenseChecker.getState() != LicenseChecker.STATE_CHECKING) {
			thread.thiz.licenseChecker.startCheck();
		} else {
			thread.thiz.licenseChecker.busy = false;
		}
		
	}// !< Runnable::run()
}// !< Runnable{}
