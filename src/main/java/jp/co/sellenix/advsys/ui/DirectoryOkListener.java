/*
 * Closes the directory screen's parent activity on click, but only when the current path is set
 * and the static callback accepts it.
 */
package jp.co.sellenix.advsys.ui;

import android.view.View;

class DirectoryOkListener implements View.OnClickListener {

	final Directory directory;

	DirectoryOkListener(Directory directory) {
		this.directory = directory;
	}

	public void onClick(View v) {

		// 現在のパスが有効なら画面を閉じる
		if (directory.currentPath != null && Directory.callback.isPathValid(directory.currentPath)) {
			if (directory.parentActivity != null) {
				directory.parentActivity.finish();
			}

		}
	} // onClick

}
