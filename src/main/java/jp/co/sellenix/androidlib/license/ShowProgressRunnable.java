/*
 * Posted by LicenseCheckThread to open the checker's progress dialog on the UI thread. The null
 * test covers a checker already released by onDestroy.
 */
package jp.co.sellenix.androidlib.license;

/**
 * プログレス表示用Runnableオブジェクト
 */

class ShowProgressRunnable implements Runnable {
    
    final LicenseCheckThread thread;
    
    ShowProgressRunnable(LicenseCheckThread parent){
        thread = parent;
    }
    
	@Override
	public void run() {
		if (thread.thiz.licenseChecker != null) {
			thread.thiz.licenseChecker.showProgress();
		}
	}
}
