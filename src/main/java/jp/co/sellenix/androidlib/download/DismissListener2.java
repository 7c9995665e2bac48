/*
 * Dismiss handler for ChoiceDialog: it sets dismissed, clears showing and drops the stored
 * AlertDialog reference once the window goes away.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/*
* ダイアログが開放された
*/
class DismissListener2 implements DialogInterface.OnDismissListener {
	final ChoiceDialog dialog;

	DismissListener2(ChoiceDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void onDismiss(DialogInterface dialogInterface) {
		this.dialog.dismissed = true;
		this.dialog.showing = false;
		this.dialog.dialog = null;
	}
}
