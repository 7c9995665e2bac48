/*
 * Builds and shows a cancelable yes/no AlertDialog on EngineCore.activity, taking its title and
 * message from AppResources ids. Choosing はい sets the owning TaskConfig's postSucceeded through
 * ConfirmClickListener. いいえ has no listener and only closes the dialog. Any dismissal, including a
 * cancel, clears postWaiting through DismissListener.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ConfirmDialog implements Runnable {
	/** 親オブジェクト*/
	final TaskConfig owner;
	/** コンストラクタ. */
	ConfirmDialog(TaskConfig owner) {
		this.owner = owner;
	}
	/**
	 * ダイアログを表示します.
	 */
	@Override
	public void run() {
		//
		// ダイアログを構築.
		//
		Resources res = EngineCore.context.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(EngineCore.activity);
		builder.setTitle(res.getText(AppResources.titleText))
		       .setMessage(res.getText(AppResources.messageText))
		       .setCancelable(true)
		       .setPositiveButton("はい", new ConfirmClickListener(this))
		       .setNegativeButton("いいえ", null);
		AlertDialog alert = builder.create();
		alert.setOnDismissListener(new DismissListener(this));
		alert.show();
	}
}
