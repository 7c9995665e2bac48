/*
 * Delivers the intent kept by onNewIntent to onLicensedIntent on the UI thread, then drops the
 * reference so it is used once.
 */
package jp.co.sellenix.androidlib.license;

/**
 * 保留していたインテントを処理する場合のRunnable
 */

class RestoreIntentRunnable implements Runnable {
    
    final LicenseCheckThread thread;
    
    RestoreIntentRunnable(LicenseCheckThread parent){
        thread = parent;
    }
    
	@Override
	public void run() {
		thread.thiz.onLicensedIntent(thread.thiz.pendingIntent);
		thread.thiz.pendingIntent = null;
	}
}
