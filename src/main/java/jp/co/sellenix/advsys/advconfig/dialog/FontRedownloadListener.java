/*
 * Handles the re-download button of the reuse prompt: starts FontLoader again with the display
 * name, file name and font directory of the shared selection, using the dialog's request code,
 * even though a matching file was found on storage.
 */
package jp.co.sellenix.advsys.advconfig.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.sellenix.advsys.ui.FontLoader;

class FontRedownloadListener implements DialogInterface.OnClickListener{
	final FontChoiceListener owner;
	FontRedownloadListener(FontChoiceListener m){
		owner = m;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(owner.owner.listView.getContext(), FontLoader.class);
		intent.putExtra("DOWNLOAD_FILE", (CharSequence) owner.owner.items[FontChoiceDialog.selected]);
		intent.putExtra("DOWNLOAD_FILENAME", FontChoiceDialog.fileNames[FontChoiceDialog.selected]);
		intent.putExtra(FontLoader.downloadDirKey, FontChoiceDialog.fontDir);
		owner.owner.listView.getActivity().startActivityForResult(intent, owner.owner.requestCode);
	}
}
