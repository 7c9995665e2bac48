/*
 * Calls onLicensed with the Bundle kept by onCreate on the UI thread, then drops the Bundle so it
 * is used once.
 */
package jp.co.sellenix.androidlib.license;

/**
 * 保留していたバンドルで復帰処理を呼び出すRunnable
 */

class RestoreStateRunnable implements Runnable {
    
    final LicenseCheckThread thread;
    
    RestoreStateRunnable(LicenseCheckThread parent){
        thread = parent;
    }
    
	@Override
	public void run() {
		thread.thiz.onLicensed(thread.thiz.savedState);
		thread.thiz.savedState = null;
	}
}
