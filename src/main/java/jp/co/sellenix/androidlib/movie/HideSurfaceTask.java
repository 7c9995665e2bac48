/*
 * Runnable that hides the owning MoviePlayer's surface view with INVISIBLE, which keeps its layout
 * space, then writes a debug log line naming the view.
 */
package jp.co.sellenix.androidlib.movie;

import android.view.View;

import jp.co.sellenix.androidlib.util.LogUtil;

class HideSurfaceTask implements Runnable {
	HideSurfaceTask(MoviePlayer moviePlayer) {
		this.owner = moviePlayer;
	}

	final MoviePlayer owner;
	
	@Override
	public void run() {
		
	    owner.surfaceView.setVisibility(View.INVISIBLE);
		LogUtil.debug("[MoviePlayer] SurfaceView Post InVisible " + owner.surfaceView);
	}
}
