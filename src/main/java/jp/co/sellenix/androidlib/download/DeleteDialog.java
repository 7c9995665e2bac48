/*
 * Builds and shows the storage-selection dialog used to delete downloaded data. It inflates a
 * layout and fills its list with the paths from listStoragePaths through a ChoiceListAdapter,
 * which it keeps in the inherited selector field. The builder and the created dialog go into the
 * inherited builder and dialog fields. Every button, item-click, cancel and dismiss listener
 * receives this object, so after show() returns they all act on that shared state.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.LayoutIds;
import jp.co.sellenix.androidlib.ViewIds;

public class DeleteDialog extends DownloadDialogBase {
	
	/**
	 * コンストラクタ
	 */
	/* package */ DeleteDialog(Context context) {
		super(context);
	}

	/** 
	 * ダイアログを生成して表示する
	 */
	@Override
	public AlertDialog buildDialog() {
		/*ダイアログBoxの動作とか*/
		final View layout = LayoutInflater.from(context).inflate(LayoutIds.deleteDialog, null);
		final ListView selectionList = (ListView) layout.findViewById(ViewIds.storageList);
		reset();

		final ArrayList itemList = listStoragePaths();
		selector = new ChoiceListAdapter(context, itemList);
		selectionList.setAdapter(selector);
		selectionList.setDivider(new ColorDrawable(0x88444444));
		selectionList.setDividerHeight(1);
		selectionList.setOnItemClickListener(new ListItemClickListener(this));
		
		builder = new AlertDialog.Builder(context);
		
		final String msg;
		// A single listed storage gets the plain prompt. Any other count, including zero, adds the
		// note that data exists on several storages.
		if (itemList.size() == 1) {
			msg = "ストレージを選択してください。";
		} else {
			msg = "複数のストレージにダウンロードデータが存在します。\n"
					+ "ストレージを選択してください。";
		}
	    //実行ボタン
		builder.setPositiveButton("削除", new SelectionConfirmListener(this));
		builder.setNegativeButton("戻る", new SetFlagsOnClick(this));
		
	    builder.setOnCancelListener(new DownloadCancelListener2(this));

	    selectionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		((TextView) layout.findViewById(ViewIds.message)).setText(msg);
		((TextView) layout.findViewById(ViewIds.title)).setText("ダウンロードデータの削除");

	    builder.setView(layout);
		dialog = builder.create();

		dialog.setOnDismissListener(new DownloadDismissListener2(this));
		// Touches outside the dialog do not cancel it, so it closes only through its buttons or a
		// back-key cancel.
		dialog.setCanceledOnTouchOutside(false);

		//ダイアログを表示する
		dialog.show();
		
		
		return dialog;
	}

}
