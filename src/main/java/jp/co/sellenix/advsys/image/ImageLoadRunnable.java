/*
 * Carries one queued request from the loader thread to the load/save screen's handler, where it
 * starts a BitmapLoadTask for the view, because AsyncTask execution has to begin on the UI thread.
 */
package jp.co.sellenix.advsys.image;

import android.widget.ImageView;

import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.ui.LoadSaveActivity;

class ImageLoadRunnable implements Runnable {
	final ImageLoaderThread owner;

	private final ImageView view;
	private final SaveSlot request;

	ImageLoadRunnable(ImageLoaderThread t, ImageView v, SaveSlot req) {
		owner = t;
		view = v;
		request = req;
	}

	@Override
	public void run() {
		// With a null view no task starts, so no bitmap enters the cache for this request.
		if (view != null) {
			new BitmapLoadTask(LoadSaveActivity.instance, view)
					.execute(new SaveSlot[] { request });
		}
	}
}
