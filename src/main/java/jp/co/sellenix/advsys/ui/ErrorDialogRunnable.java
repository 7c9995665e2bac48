/*
 * Builds and shows an error dialog on whichever thread runs it, first dismissing any dialog the
 * task already holds. The code passed in picks the message: 20592 shows the billing object's own
 * message, plus a support button when its URL is not empty, and every other code shows the network
 * error text. The dismiss listener finishes the activity.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ErrorDialogRunnable implements Runnable {
	final TaskAdvSysFrame task;
	private final int errorCode;

	ErrorDialogRunnable(TaskAdvSysFrame task, int errorCode) {
		this.task = task;
		this.errorCode = errorCode;
	}

	@Override
	public void run() {
		if (task.dialog != null) {
			task.dialog.dismiss();
			task.dialog = null;
			task.purchaseError = true;
		}

		final Resources res = EngineCore.context.getResources();

		// Builderを作る
		final AlertDialog.Builder builder = new AlertDialog.Builder( EngineCore.activity );

		// Builderにダイアログのタイトルを設定します。
		builder.setTitle( res.getText( AppResources.intro_dialog_error_title_text ).toString() );

		builder.setPositiveButton( "終了", new DismissClickListener( this ) );

		if (errorCode == 20592) {
			// 課金処理側のメッセージを表示
			builder.setMessage(EngineCore.activity.billing.getMessage());

			// URLの取得
			if (!"".equals(EngineCore.activity.billing.getUrl())) {
				// ブラウザを起動するボタンを追加
				builder.setNegativeButton("サポートページ", new OpenUrlClickListener( this ) );
			}
		} else {
			// NetWorkError
			builder.setMessage( res.getText( AppResources.intro_dialog_error_network_text ).toString() );
		}

		// Back cannot close the dialog, so it can only be left through one of its buttons.
		builder.setCancelable( false );

		task.dialog = builder.create();
		task.dialog.setOnDismissListener( new DismissFinishListener( this ) );
		task.dialog.show();
	}
}
