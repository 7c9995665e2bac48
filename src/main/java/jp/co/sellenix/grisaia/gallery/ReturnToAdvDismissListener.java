/*
 * Runs when the network error dialog closes. It calls stopMainTask only if no retry is pending and
 * the purchase view exists and is visible, then clears busy2 and the shared dialog.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;
import android.view.View;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;

class ReturnToAdvDismissListener implements DialogInterface.OnDismissListener {

	final NetworkErrorDialogTask task;

	ReturnToAdvDismissListener(final NetworkErrorDialogTask n) {

		task = n;

	}

	@Override
	public void onDismiss(final DialogInterface dialog) {

		// Without a retry, resume the adv engine while the purchase view is shown
		if ( (!PurchaseFlow.pending)
				&& (task.purchaseFlow.contentView != null)
				&& (task.purchaseFlow.contentView.getVisibility() == View.VISIBLE)) {

			((AdvActivity) EngineCore.activity).stopMainTask();

		}
		// Reset on every dismissal, whichever branch ran.
		PurchaseFlow.busy2 = false;

		PurchaseFlow.dialog = null;

	}

}
