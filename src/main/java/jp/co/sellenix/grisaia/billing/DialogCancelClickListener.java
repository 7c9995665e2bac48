/*
 * Negative-button handler of the browser confirmation dialog; it only closes the dialog, which in
 * turn fires DialogClearDismissListener.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class DialogCancelClickListener implements DialogInterface.OnClickListener{
	OpenBrowserClickListener owner;
	DialogCancelClickListener(OpenBrowserClickListener o){ owner = o; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog != null){          // ダイアログクリア
			dialog.dismiss();
		}
    }
}
