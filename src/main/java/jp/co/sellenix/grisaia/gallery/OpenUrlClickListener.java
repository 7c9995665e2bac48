/*
 * Handles the open-browser prompt's yes button by launching an ACTION_VIEW intent for
 * PurchaseFlow.supportUrl, which is read at click time.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.sellenix.androidlib.EngineCore;

class OpenUrlClickListener implements DialogInterface.OnClickListener {

	OpenUrlClickListener(final OpenBrowserPromptClickListener ob) {

	}

	@Override
	public void onClick(final DialogInterface di, final int w) {

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PurchaseFlow.supportUrl));
		EngineCore.activity.startActivity(intent);

	}

}
