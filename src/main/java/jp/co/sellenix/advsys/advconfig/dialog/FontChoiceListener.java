/*
 * Reacts to a pick in the font dialog. Depending on the picked file name it reports the choice
 * straight to the list view, asks whether to reuse a font already on external storage, or starts
 * FontLoader for a result; the dialog is cancelled at the end of each branch.
 */
package jp.co.sellenix.advsys.advconfig.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import jp.co.sellenix.advsys.ui.Directory;
import jp.co.sellenix.advsys.ui.FontLoader;

/**
 * フォント選択ダイアログの選択処理
 */
class FontChoiceListener implements DialogInterface.OnClickListener
{
	final FontChoiceDialog owner;

	FontChoiceListener(FontChoiceDialog d){
		owner = d;
	}

	@Override
	public void onClick(DialogInterface dialog, int index)
	{
		File[] list;
		FontChoiceDialog.selected = index;
		boolean flag = false;
		if (FontChoiceDialog.fileNames != null && FontChoiceDialog.fileNames[FontChoiceDialog.selected] != null	&& FontChoiceDialog.fileNames[FontChoiceDialog.selected].compareTo("./") == 0)
		{
			Intent intent = new Intent(owner.listView.getContext(), Directory.class);
		}
		else if (FontChoiceDialog.fileNames != null && FontChoiceDialog.fileNames[FontChoiceDialog.selected] != null
				&& FontChoiceDialog.fileNames[FontChoiceDialog.selected]
						.length() > 0)
		{
			if ( Environment.getExternalStorageState().compareTo( Environment.MEDIA_MOUNTED ) == 0 )
			{
				// fontDir is appended to the storage path without a separator, so it must start
				// with one to name a subdirectory.
				File path = new File( Environment.getExternalStorageDirectory() + FontChoiceDialog.fontDir );
				list = path.listFiles();
				if ( list != null )
				{
					String target = FontChoiceDialog.fileNames[FontChoiceDialog.selected];
					for ( File file : list )
					{
						// ファイル名の部分がマッチするかどうかを確認する
						Log.e("FILE", file.getPath());

						// Matches when the part of a stored name before its first dot occurs
						// anywhere in the target, e.g. target "abc.ttf" and file "abc.otf" share
						// "abc". Names with no dot or starting with a dot are skipped because
						// extIndex must be above 0.
						int extIndex = file.getName().indexOf( "." );
						if ( extIndex > 0 && target.indexOf( file.getName().substring( 0, extIndex ) ) > -1 )
						{
							flag = true;
							break;
						}
					}
				}

				if (flag)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(owner.listView.getContext());
					builder.setTitle("フォント設定");
					builder.setMessage(new StringBuilder(String.valueOf(owner.items[FontChoiceDialog.selected])).append("を使用しますか？").toString());
					builder.setPositiveButton("はい", new FontConfirmListener(this));
					builder.setNeutralButton("再ダウンロード", new FontRedownloadListener(this));
					builder.show();
				}
				else
				{
					Intent intent = new Intent(owner.listView.getContext(), FontLoader.class);
					intent.putExtra("DOWNLOAD_FILE", (CharSequence) owner.items[FontChoiceDialog.selected]);
					intent.putExtra("DOWNLOAD_FILENAME", FontChoiceDialog.fileNames[FontChoiceDialog.selected]);
					intent.putExtra(FontLoader.downloadDirKey, FontChoiceDialog.fontDir);
					// The request code comes from showChoices, and the result goes to that
					// activity's onActivityResult.
					owner.listView.getActivity().startActivityForResult(intent, owner.requestCode);
				}
			}
			else
			{
				Toast.makeText( owner.listView.getContext(), "SDカードを認識することができませんでした。", Toast.LENGTH_LONG ).show();
			}
		}
		else
		{
			// With no usable file name (null array, null or empty entry) the index is reported
			// directly under the dialog title.
			owner.listView.onItemChosen(FontChoiceDialog.title,	FontChoiceDialog.selected);
		}
		dialog.cancel();
	}

};
