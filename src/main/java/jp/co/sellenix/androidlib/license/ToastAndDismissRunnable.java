/*
 * Runs on the UI thread once the check loop ends. It shows the checker's debugLog as a long toast
 * when that text is non-empty, then closes the progress dialog while holding the activity's lock.
 */
package jp.co.sellenix.androidlib.license;

import android.widget.Toast;

/**
 * デバッグログの表示、およびダイアログの終焉処理を行う
 */

class ToastAndDismissRunnable implements Runnable {
    
    final LicenseCheckThread thread;
    
    ToastAndDismissRunnable(LicenseCheckThread parent){
        thread = parent;
    }

	@Override
	public void run() {
		if (!"".equals(thread.thiz.licenseChecker.debugLog)) {
			Toast.makeText(thread.thiz.context, thread.thiz.licenseChecker.debugLog,
					Toast.LENGTH_LONG).show();
		}

		synchronized(thread.thiz.lock){
			thread.thiz.licenseChecker.dismissProgress();
		}
	}
}
