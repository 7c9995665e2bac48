/*
 * Runs once the error dialog closes: clears the task's dialog and purchase-error flag, which lets
 * the task's wait loop exit, then finishes the activity.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class DismissFinishListener implements DialogInterface.OnDismissListener {
	final ErrorDialogRunnable parent;

	DismissFinishListener(ErrorDialogRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		parent.task.dialog = null;
		parent.task.purchaseError = false;

		EngineCore.setUiState(false);
		EngineCore.activity.finish();
	}
}
