/*
 * Positive-button handler of the browser confirmation dialog from OpenBrowserClickListener; it
 * opens the billsupport_url string resource as a view intent.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

class BillSupportClickListener implements DialogInterface.OnClickListener{
	OpenBrowserClickListener owner;
	BillSupportClickListener(OpenBrowserClickListener o){ owner = o; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 外部ＵＲＬをブラウザで開く
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) EngineCore.context.getResources().getText(R.string.billsupport_url)));
		// startActivity throws ActivityNotFoundException when no installed app handles the view
		// intent.
		EngineCore.activity.startActivity(intent);
	}
}
