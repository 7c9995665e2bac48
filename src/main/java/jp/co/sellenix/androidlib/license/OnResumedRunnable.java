/*
 * Posted after a passing check when onResume came before the checker was ready; it runs the
 * delayed onLicensedResume on the UI thread.
 */
package jp.co.sellenix.androidlib.license;

/**
 * ライセンスチェック完了より遅れてOnResumeが発生した場合に
 * onLicensedResumeを呼び出す
 */

class OnResumedRunnable implements Runnable {
    
    final LicenseCheckThread thread;
    
    OnResumedRunnable(LicenseCheckThread parent){
        thread = parent;
    }
    
	@Override
	public void run() {
		thread.thiz.onLicensedResume();
	}
}
