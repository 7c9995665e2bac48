/*
 * Cancel handler for ChoiceDialog, for example the back key: it marks the dialog finished and
 * cancelled and clears selectedIndex to -1.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/*
* ダイアログがキャンセルされた
*/
class CancelListener implements DialogInterface.OnCancelListener {
	final ChoiceDialog dialog;

	CancelListener(ChoiceDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void onCancel(DialogInterface dialogInterface) {
		this.dialog.selectedIndex = -1;
		this.dialog.finished = true;
		this.dialog.cancelled = true;
	}
}
