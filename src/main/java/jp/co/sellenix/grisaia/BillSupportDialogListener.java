/*
 * Handles a click on the support button by building a non-cancelable yes/no dialog with the
 * check_openbrowser message, storing it in the activity's dialog field and showing it. Yes goes to
 * OpenSupportUrlListener, no to CancelDialogListener, and any dismissal to ClearDialogListener.
 */
package jp.co.sellenix.grisaia;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

class BillSupportDialogListener
implements View.OnClickListener
{
	final GrisaiaActivity activity;
	
	BillSupportDialogListener(GrisaiaActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(View view) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EngineCore.activity);
		Resources resources = EngineCore.context.getResources();
		activity.dialog = alertDialogBuilder
			.setMessage(resources.getText(R.string.check_openbrowser)).setCancelable(false)
			.setPositiveButton("はい", new OpenSupportUrlListener(this))
			.setNegativeButton("いいえ", new CancelDialogListener(this))
			.create();
		activity.dialog.setOnDismissListener(new ClearDialogListener(this));
		activity.dialog.show();			
	}
}
