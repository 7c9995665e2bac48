/*
 * Handler for the back (negative) button: it marks ChoiceDialog finished and negativeClicked and
 * clears selectedIndex to -1, so no item counts as chosen.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/*
* 戻る が押下された
*/
class NegativeClickListener implements DialogInterface.OnClickListener {
	final ChoiceDialog dialog;

	NegativeClickListener(ChoiceDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		this.dialog.selectedIndex = -1;
		this.dialog.finished = true;
		this.dialog.negativeClicked = true;
	}
}
