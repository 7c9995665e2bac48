package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.advsys.backup.SaveDataManager;

/**
 * Click listener that sets AdvActivity.pending, switches the activity state to
 * AdvAction.ReturnTtile and deletes the suspend data, in that order. Its body is identical to
 * ReturnToTitleListener.
 */
class ReturnToTitleConfirmListener implements DialogInterface.OnClickListener {
  final AdvActivity activity;

  ReturnToTitleConfirmListener(AdvActivity paramAdvActivity){
    this.activity = paramAdvActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt){
	    AdvActivity.pending = true;
	    AdvActivity.setState(AdvAction.ReturnTtile);
        SaveDataManager.deleteSuspendData();
  }
}
