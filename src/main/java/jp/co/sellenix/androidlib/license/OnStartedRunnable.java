/*
 * Posted after a passing check when onStart came before the checker was ready; it runs the delayed
 * onLicensedStart.
 */
package jp.co.sellenix.androidlib.license;

/**
 * ライセンスチェック完了より遅れてonStartが発生した場合に
 * onLicensedStartを呼び出す
 */

class OnStartedRunnable implements Runnable {
    
    final LicenseCheckThread thread;
    
    OnStartedRunnable(LicenseCheckThread parent){
        thread = parent;
    }
    
	@Override
	public void run() {
		thread.thiz.onLicensedStart();
	}
}
