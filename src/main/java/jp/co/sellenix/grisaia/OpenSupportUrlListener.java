/*
 * On the positive button, reads the billsupport_url resource, parses it as a URI and starts an
 * ACTION_VIEW activity through EngineCore.activity. The text is cast to String, so the resource
 * must be plain unstyled text.
 */
package jp.co.sellenix.grisaia;

import android.content.DialogInterface;
import android.net.Uri;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

class OpenSupportUrlListener 
implements DialogInterface.OnClickListener
{
	final BillSupportDialogListener owner;

	OpenSupportUrlListener(BillSupportDialogListener listener)
	{
		owner = listener;
	};

	@Override
	public void onClick(DialogInterface dialog, int which) {
		android.content.res.Resources resources = EngineCore.context.getResources();
		android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse((String) resources.getText(R.string.billsupport_url)));
		EngineCore.activity.startActivity(intent);
	}
}
