/*
 * OK button handler: it copies the adapter's first checked position into selectedIndex, which is
 * -1 when nothing was checked, then sets finished and positiveClicked.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/*
* OK が押下された
*/
class PositiveClickListener implements DialogInterface.OnClickListener {
	final ChoiceDialog dialog;

	PositiveClickListener(ChoiceDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		this.dialog.selectedIndex = this.dialog.adapter.getSelectedIndex();
		this.dialog.finished = true;
		this.dialog.positiveClicked = true;
	}
}
