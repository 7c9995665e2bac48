/*
 * Handles accepting the download confirmation by saving the selected item's key as the download
 * path, then raising finishflg on the download thread.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadConfirmOkListener implements DialogInterface.OnClickListener
{
	final DownloadConfirmDialog owner;
	
	DownloadConfirmOkListener(DownloadConfirmDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.owner.saveDownloadPath(owner.owner.mSelectItem.key);
		owner.owner.finishflg = true;
	}
}
