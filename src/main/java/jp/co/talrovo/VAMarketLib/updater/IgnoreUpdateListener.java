/*
 * Handles the 無視 button shown when mandatory is set, ending the flow through notifyFinished
 * without downloading.
 */
package jp.co.talrovo.VAMarketLib.updater;

import android.content.DialogInterface;

/**
 * 「無視」ボタン
 */
class IgnoreUpdateListener implements DialogInterface.OnClickListener {
	final AutoUpdater owner;
	IgnoreUpdateListener(AutoUpdater owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.notifyFinished();
	}
}
