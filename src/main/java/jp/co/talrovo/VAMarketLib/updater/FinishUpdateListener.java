/*
 * Handles the completion dialog's 次へ button, ending the update flow through notifyFinished, which
 * calls onNoUpdate.
 */
package jp.co.talrovo.VAMarketLib.updater;

import android.content.DialogInterface;

/**
 * アップデート完了が通知された
 */
class FinishUpdateListener implements DialogInterface.OnClickListener {
	final AutoUpdater owner;
	FinishUpdateListener(AutoUpdater owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.notifyFinished();
	}
}
