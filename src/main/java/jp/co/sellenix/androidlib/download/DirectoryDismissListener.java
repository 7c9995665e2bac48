/*
 * When its dialog is dismissed, sets dialogClosed on the owner of the given runnable and moves
 * that owner's state to ExecState.SELECTDIRECTORY.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DirectoryDismissListener implements DialogInterface.OnDismissListener{
	@Override
	public void onDismiss(DialogInterface dialog) {
		//選択終わり
		this.state.owner.dialogClosed=true;
		this.state.owner.state=ExecState.SELECTDIRECTORY;
	}

	final NoDownloadRunnable state;

	DirectoryDismissListener(NoDownloadRunnable state) {
		this.state = state;
	}

}
