/*
 * Builds and shows the storage-selection dialog for downloading. buildDialog passes a fixed title
 * to createWithTitle, which lists the paths from findPaths in a plain ListView through a
 * ChoiceListAdapter held in the inherited selector field. Every listener receives this object, so
 * clicks, cancel and dismiss write their results into its fields.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import java.util.ArrayList;

public class DownloadDialog extends DownloadDialogBase {

	/**
	 * コンストラクタ
	 */
	/* package */ DownloadDialog(Context context) {
		super(context);
	}

	/** 
	 * ダイアログを生成して表示する
	 */
	@Override
	public AlertDialog buildDialog() {
		
	    return createWithTitle("ストレージを選択してください");
	    
	}
	
	public AlertDialog createWithTitle(final String title) {
		/*ダイアログBoxの動作とか*/
		final ListView selectionList = new ListView(context);
		reset();

		final ArrayList items = findPaths();
		// データが1byteでもあれば削除ボタンを出す
		boolean foundUdf = false;
		// The delete button is added only if at least one item has a positive fileSize. With no
		// items, or with every size at zero, only the download button appears.
		for (int i = 0; items.size() > i; i++) {
			ListItem list = (ListItem) items.get(i);
			if (list.fileSize > 0) {
				foundUdf = true;
				break;
			}
		}
	    
		selector = new ChoiceListAdapter(context, items);
		selectionList.setAdapter(selector);
		selectionList.setDivider(new ColorDrawable(0x88444444));
		selectionList.setDividerHeight(1);
		selectionList.setOnItemClickListener(new DownloadItemClickListener(this));
		builder = new AlertDialog.Builder(context);
		
		builder.setTitle(title);
		
		if (foundUdf) {
		    builder.setNegativeButton("削除", new DownloadNegativeListener(this));
		}
	    builder.setPositiveButton("ダウンロード", new DownloadPositiveListener(this));

	    builder.setOnCancelListener(new DownloadCancelListener(this));
		
		builder.setView(selectionList);
		dialog = builder.create();

		dialog.setOnDismissListener(new DownloadDismissListener(this));
		dialog.setCanceledOnTouchOutside(false);

		//ダイアログを表示する
		dialog.show();		
		return dialog;
	}
	
}
