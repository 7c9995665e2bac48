/*
 * Runnable that sets the owning MoviePlayer's surface view to INVISIBLE when run, with no logging.
 */
package jp.co.sellenix.androidlib.movie;

import android.view.View;

class HideSurfaceQuietTask implements Runnable {
	HideSurfaceQuietTask(MoviePlayer moviePlayer) {
		this.owner = moviePlayer;
	}

	final MoviePlayer owner;
	
	@Override
	public void run() {
		owner.surfaceView.setVisibility(View.INVISIBLE);
	}
}
