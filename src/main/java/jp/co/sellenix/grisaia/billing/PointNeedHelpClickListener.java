/*
 * Positive-button handler of the point shortage dialog: it opens the pointneed_url resource as a
 * view intent and then sets BillingCheckEvent.noRetry.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

class PointNeedHelpClickListener implements DialogInterface.OnClickListener{
	PointPurchaseClickListener owner;
	PointNeedHelpClickListener(PointPurchaseClickListener o){ owner = o; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ＵＲＬをブラウザで開く
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) EngineCore.context.getResources().getText(R.string.pointneed_url))); // 外部ＵＲＬ
		EngineCore.activity.startActivity(intent);
		// Set only after startActivity returns; if no app can handle the intent, the call throws
		// and the flag stays as it was.
		BillingCheckEvent.noRetry = true;
    }
}
