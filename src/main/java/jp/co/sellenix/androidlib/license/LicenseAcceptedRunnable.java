/*
 * Posted to the UI thread by LicenseCheckThread when the result is STATE_ALLOWED and checkData
 * returned 0. It calls the activity's onLicenseAccepted.
 */
package jp.co.sellenix.androidlib.license;

/**
 * ライセンス認証済みの状態を通知する場合に呼び出される
 */

class LicenseAcceptedRunnable implements Runnable {
    
    final LicenseCheckThread thread;
    
    LicenseAcceptedRunnable(LicenseCheckThread parent){
        thread = parent;
    }
    
	@Override
	public void run() {
		thread.thiz.onLicenseAccepted();
	}
}
