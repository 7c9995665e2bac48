/*
 * Sets both flagCancelled and flagSkipped on DeleteDialog, whichever button it is attached to; the
 * which argument is ignored.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * フラグをセットする.
 */
class SetFlagsOnClick implements DialogInterface.OnClickListener {
	final DeleteDialog owner;

	SetFlagsOnClick(DeleteDialog owner) {
		this.owner=owner;
	}
	@Override
    public void onClick(DialogInterface dialog, int which) {
		owner.flagCancelled = true;
		owner.flagSkipped = true;
	}
}
