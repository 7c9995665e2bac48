package jp.co.sellenix.androidlib.download;

import android.app.ProgressDialog;

class DeleteWaitRunnable implements Runnable {

	@Override
	public void run() {

		// Nothing is shown while the host has no activity.
		if (this.host.activity != null) {
			ProgressDialog dialog = new ProgressDialog(this.host.activity);
			this.host.dialog = dialog;
			dialog.setTitle("タイトル");
			dialog.setMessage("メッセージ");
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The back key cannot cancel it, so only a dismissal from code (through host.dialog)
			// closes it and sets dialogClosed.
			dialog.setCancelable(false);
			dialog.setOnDismissListener(new ProgressDismissListener(this));
			dialog.show();
		}
	}

	final DialogThread host;
	boolean active;

	DeleteWaitRunnable(DialogThread host) {
		this.active = true;
		this.host = host;
	}
}
