/*
 * When the error dialog's support button is pressed, opens the billing object's URL with an
 * ACTION_VIEW intent. The URL is read again at click time.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.sellenix.androidlib.EngineCore;

class OpenUrlClickListener implements DialogInterface.OnClickListener {
	final ErrorDialogRunnable parent;

	OpenUrlClickListener(ErrorDialogRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(EngineCore.activity.billing
				.getUrl()));

		EngineCore.activity.startActivity( intent );
	}
}
