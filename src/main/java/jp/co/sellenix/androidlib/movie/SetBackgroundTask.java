/*
 * Runnable that sets the surface view's background color to the owner's pendingState, read when
 * the task runs rather than when it is built.
 */
package jp.co.sellenix.androidlib.movie;

class SetBackgroundTask implements Runnable {
	SetBackgroundTask(MoviePlayer moviePlayer) {
		this.owner = moviePlayer;
	}

	final MoviePlayer owner;
	
	@Override
	public void run() {
	    owner.surfaceView.setBackgroundColor(owner.pendingState);
	}
}
