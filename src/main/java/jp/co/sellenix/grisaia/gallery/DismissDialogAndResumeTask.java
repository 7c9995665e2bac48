package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;

/**
 * A {@link Runnable} that dismisses the dialog and resumes the
 * {@link AdvActivity}.
 */
class DismissDialogAndResumeTask implements Runnable {

	DismissDialogAndResumeTask(final PurchaseFlow pf) {

	}

	@Override
	public void run() {

		// The slot is cleared even when no dialog was showing, so later tasks always start from an
		// empty slot.
		if (PurchaseFlow.dialog != null) {
			PurchaseFlow.dialog.dismiss();
		}
		PurchaseFlow.dialog = null;
		((AdvActivity) EngineCore.activity).stopMainTask();

	}

}
