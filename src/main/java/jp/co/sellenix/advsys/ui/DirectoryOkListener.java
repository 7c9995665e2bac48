package jp.co.sellenix.advsys.ui;

import android.view.View;

class DirectoryOkListener implements View.OnClickListener {

	final SelectDirectory directory;

	DirectoryOkListener(SelectDirectory directory) {
		this.directory = directory;
	}

	/**
	 * Closes the parent activity only when a path is set and the callback accepts it.
	 */
	public void onClick(View v) {

		// 現在のパスが有効なら画面を閉じる
		if (directory.path != null && SelectDirectory.callback.isPathValid(directory.path)) {
			if (directory.parentActivity != null) {
				directory.parentActivity.finish();
			}

		}
	} // onClick

}
