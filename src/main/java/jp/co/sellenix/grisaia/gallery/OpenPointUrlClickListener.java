/*
 * Opens the pointneed_url string resource in a browser through an ACTION_VIEW intent, then sets
 * PurchaseFlow.pointsChecked to true.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

class OpenPointUrlClickListener implements DialogInterface.OnClickListener {

	OpenPointUrlClickListener(final PurchaseFlow pu) {

	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {

		Intent intent;
		intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse((String) EngineCore.context.getResources().getText(R.string.pointneed_url)));
		EngineCore.activity.startActivity(intent);

		// Set only after startActivity returns; if starting the activity throws, the flag stays
		// unchanged.
		PurchaseFlow.pointsChecked = true;

	}

}
