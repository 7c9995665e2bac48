/*
 * Shows a non-cancelable storage-space dialog with two numbers substituted into its message,
 * replacing any dialog held in BillingCheckEvent.billDialog. Its forward and back buttons set done
 * to true or false, and StorageDismissListener clears the shared state on every dismissal.
 */
package jp.co.sellenix.grisaia.billing;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.download.ListDownloader;
import jp.co.sellenix.gr1.R;

/**
 * ストレージ容量不足ダイアログの表示
 *
 */
class StorageSizeDialog implements Runnable{
	BillingCheckEvent owner;
	StorageSizeDialog(BillingCheckEvent o){ owner = o; }
    @Override
    public void run() {
    	if (BillingCheckEvent.billDialog != null) {
    		BillingCheckEvent.billDialog.dismiss();
    		BillingCheckEvent.billDialog = null;        // 確実にダイアログをクリア
    	}
        AlertDialog.Builder ab = new AlertDialog.Builder(EngineCore.activity);             // ダイアログを生成
		Resources res = EngineCore.context.getResources();

        	// 動的に文章中の数字を置き換える
    	long col1 = AdvActivity.getFileSize(1);
    	long col2 = ListDownloader.getFreeStorage();

    	// Both placeholder tokens in in_game_billing_needStorageSize are replaced with whole
    	// mebibytes, truncated by integer division. A getFileSize(1) of 2,147,483,648 bytes shows
    	// 2048, and free storage of 536,870,912 bytes shows 512. The String cast needs the
    	// resource to be plain, unstyled text.
    	BillingCheckEvent.billDialog = ab.setMessage(((String) res.getText(R.string.in_game_billing_needStorageSize)).replace("１＊＊＊", Long.toString(col1 / (1024*1024))).replace("２＊＊＊", Long.toString(col2 / (1024*1024)))	)
        .setCancelable(false)
        .setPositiveButton("購入画面へ", new StorageEnterClickListener(this))
        .setNegativeButton("戻る", new StorageCancelClickListener(this))
        .create();
		BillingCheckEvent.billDialog.setOnDismissListener(new StorageDismissListener(this));
		BillingCheckEvent.billDialog.show();
    }
}
