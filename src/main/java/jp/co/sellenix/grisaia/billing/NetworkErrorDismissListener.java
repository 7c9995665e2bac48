/*
 * Closing logic of the network error dialog: when done is false, as after the return button, it
 * stops the main task under a visible overlay and, with an engine at billStep 0, unlocks input and
 * sends TRIGGER_END. Whatever the choice, it clears waiting and billDialog.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;
import android.view.View;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;

/**
 * ダイアログ終了処理
 * １画面前に戻るが押された場合はゲームを再開する
 *
 */
class NetworkErrorDismissListener implements DialogInterface.OnDismissListener{
	NetworkErrorDialog owner;
	NetworkErrorDismissListener(NetworkErrorDialog o){ owner = o; }
	@Override
	public void onDismiss(DialogInterface dialog) {
		// When another runnable dismissed this dialog no button ran, so done keeps its earlier
		// value.
		if(BillingCheckEvent.done == false) {
			if(owner.owner.overlay != null && owner.owner.overlay.getVisibility()==View.VISIBLE){
				//自動では閉じない。 アプリ側は DIALOGスクリーンなのでDIALOG出現操作を打ち消す
				((AdvActivity)EngineCore.activity).stopMainTask();
			}
			AdvEngine advEngine = owner.owner.getEngine();
			// A null engine or a nonzero billStep leaves the input lock as it is and sends no
			// trigger.
			if (advEngine != null && BillingCheckEvent.billStep == 0 ) {
				advEngine.getInput().setLocked(false);
				advEngine.sendTrigger(AdvEngine.TRIGGER_END);
			}
		}
		BillingCheckEvent.waiting = false;						// ダイアログを出す動作をクリアする
		BillingCheckEvent.billDialog = null;                        		// ダイアログをクリア
    }
}
