/*
 * Runnable that sets the owning MoviePlayer's surface view to INVISIBLE when run, without writing
 * any log.
 */
package jp.co.sellenix.androidlib.movie;

import android.view.View;

class HideSurfaceSilentTask implements Runnable {
	HideSurfaceSilentTask(MoviePlayer moviePlayer) {
		this.owner = moviePlayer;
	}

	final MoviePlayer owner;
	
	@Override
	public void run() {
		owner.surfaceView.setVisibility(View.INVISIBLE);
	}
}
