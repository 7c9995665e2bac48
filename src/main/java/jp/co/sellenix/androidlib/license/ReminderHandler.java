/*
 * Polls LicenseChecker2's downloader every 16 ms on the handler's looper thread. Each message
 * calls pollDownloader, then reposts itself while the owner's retryHandler is non-null, and
 * removeMessages keeps only one message pending.
 */
package jp.co.sellenix.androidlib.license;

import android.os.Handler;
import android.os.Message;

class ReminderHandler extends Handler {

	final LicenseChecker2 owner;
	
	ReminderHandler(LicenseChecker2 owner){
		this.owner = owner;
	}
	
	public void scheduleDelayed(long delayMS) {
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), delayMS);
	}
	@Override
	public void handleMessage(Message msg) {
		owner.pollDownloader();
		if (owner.retryHandler != null) this.scheduleDelayed(16);
	}
}
