/*
 * Shows a yes/no prompt about opening the browser and stores it in PurchaseFlow.pointDialog; yes
 * launches PurchaseFlow.supportUrl, no dismisses it.
 */
package jp.co.sellenix.grisaia.gallery;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

class OpenBrowserPromptClickListener implements View.OnClickListener {

	OpenBrowserPromptClickListener(final ProductListRefresher plr) {
	}

	@Override
	public void onClick(final View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(EngineCore.activity);
		Resources rs = EngineCore.context.getResources();

		// Close any earlier prompt so only one pointDialog is shown at a time.
		if (PurchaseFlow.pointDialog != null) {
			PurchaseFlow.pointDialog.dismiss();
		}

		PurchaseFlow.pointDialog = builder
				.setMessage(rs.getText(R.string.check_openbrowser))
				.setCancelable(false)
				.setPositiveButton("はい", new OpenUrlClickListener(this))
				.setNegativeButton("いいえ", new DismissClickListener(this)).create();

		// Without this, pointDialog would keep pointing at a closed dialog after dismissal.
		PurchaseFlow.pointDialog.setOnDismissListener(new ClearDialogDismissListener(this));

		PurchaseFlow.pointDialog.show();

	}

}
