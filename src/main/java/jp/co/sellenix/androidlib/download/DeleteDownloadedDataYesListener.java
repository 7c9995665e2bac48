/*
 * Handles "yes" on the delete prompt by clearing pending, rewriting the download list for the
 * selected item's key against the default path through SDCardCheckActivity, then returning to
 * directory selection.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

import jp.co.sellenix.advsys.ui.SDCardCheckActivity;

class DeleteDownloadedDataYesListener implements DialogInterface.OnClickListener
{
	final DeleteDownloadedDataDialog owner;
	
	DeleteDownloadedDataYesListener(DeleteDownloadedDataDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.pending = false;
		SDCardCheckActivity.writeDownloadList(owner.activity.activity.getApplicationContext(), owner.activity.mSelectItem.key, SDCardCheckActivity.getDefaultPath());
		owner.activity.step = DownloadStep.SELECTDIRECTORY;
	}
}
