/*
 * Runnable that makes the owning MoviePlayer's surface view visible, asks it to take focus, and
 * then logs the view at debug level.
 */
package jp.co.sellenix.androidlib.movie;

import android.view.View;

import jp.co.sellenix.androidlib.util.LogUtil;

class ShowSurfaceTask implements Runnable {
	ShowSurfaceTask(MoviePlayer moviePlayer) {
		this.owner = moviePlayer;
	}

	final MoviePlayer owner;
	
	@Override
	public void run() {
		owner.surfaceView.setVisibility(View.VISIBLE);
		owner.surfaceView.requestFocus();
		LogUtil.debug("[MoviePlayer] internalopenPlayerWindow " + owner.surfaceView);
	}
}
