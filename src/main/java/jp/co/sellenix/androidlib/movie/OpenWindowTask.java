/*
 * A Runnable that MoviePlayer.showWindow posts to its handler; when run, it makes the player's
 * current surfaceView visible and gives it focus.
 */
package jp.co.sellenix.androidlib.movie;

import android.view.View;

import jp.co.sellenix.androidlib.util.LogUtil;

class OpenWindowTask implements Runnable {

	final MoviePlayer owner;

	OpenWindowTask(MoviePlayer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.surfaceView.setVisibility(View.VISIBLE);
		owner.surfaceView.requestFocus();
		LogUtil.debug("[MoviePlayer] openPlayerWindow " + String.valueOf(owner.surfaceView));
	}
}
