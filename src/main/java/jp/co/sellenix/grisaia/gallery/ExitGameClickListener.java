/*
 * Handles the download notice's only button by posting an empty message to the engine rather than
 * closing the activity here.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class ExitGameClickListener implements DialogInterface.OnClickListener {

	ExitGameClickListener(final DownloadFileDialogTask df) {
	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {

		// Exit game
		EngineCore.postEmptyMessage(99);

	}

}
