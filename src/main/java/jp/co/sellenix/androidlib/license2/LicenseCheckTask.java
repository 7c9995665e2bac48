/*
 * TimerTask that, when its timer fires, posts empty message 99 through
 * EngineCore.postEmptyMessage.
 */
package jp.co.sellenix.androidlib.license2;

import java.util.TimerTask;

import jp.co.sellenix.androidlib.EngineCore;

class LicenseCheckTask extends TimerTask {

	final LicenseChecker owner;

	LicenseCheckTask(LicenseChecker licence) {
		this.owner = licence;
	}

	@Override
	public void run() {
		EngineCore.postEmptyMessage(99);
		return;
	}

}
