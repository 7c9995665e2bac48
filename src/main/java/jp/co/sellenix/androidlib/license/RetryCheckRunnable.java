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

		if (thread.thiz.checker.getState() != LicenseChecker.STATE_CHECKING) {
			thread.thiz.checker.startCheck();
		} else {
			thread.thiz.checker.busy = false;
		}
		
	}// !< Runnable::run()
}// !< Runnable{}
