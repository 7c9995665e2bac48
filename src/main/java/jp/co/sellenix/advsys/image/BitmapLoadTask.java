/*
 * Background decoder for one save-slot thumbnail. doInBackground returns the cached bitmap for the
 * slot, or decodes the slot's file downscaled and stores the result in BitmapCache under the slot
 * number. onPostExecute puts the bitmap on the view only if the slot is still visible and the view
 * is still assigned to it. ImageLoaderThread watches that cache entry before it moves to the next
 * request.
 */
package jp.co.sellenix.advsys.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.ui.LoadSaveActivity;
import jp.co.sellenix.androidlib.util.TaggedLog;

public class BitmapLoadTask extends AsyncTask<SaveSlot, Void, Bitmap> {
	public static int thumbWidth = 208;
	public static int thumbHeight = 112;
	public static String saveDir = "/sdcard/cg/";
	public static String saveFileNames[] = { "save0.png", "save1.png",
			"save2.png", "save3.png", "save4.png", "save5.png", "save6.png",
			"save7.png", "save8.png", "save9.png", "save10.png", "save11.png" };

	private Activity activity;
	private ImageView imageView;

	/**
	 * Scratch buffer of 16 KB for the decoder, allocated by the first task constructed and reused
	 * by every later one.
	 */
	private static byte[] decodeBuffer = null;
	/**
	 * Slot number of the current request and the cache key used by decodeThumbnail; it stays -1
	 * until loadBitmap runs.
	 */
	private int requestId;
	private TaggedLog logger = new TaggedLog("SaveDateImageView");

	public BitmapLoadTask(Activity a, ImageView v) {
		activity = a;
		imageView = v;
		requestId = -1;
		if (decodeBuffer == null) {
			decodeBuffer = new byte[16384];
		}
	}

	/**
	 * Decodes in two passes: the first only reads the image bounds into opts, and the second
	 * decodes pixels with a sample size taken from the width.
	 */
	public Bitmap decodeThumbnail(String thumbPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inSampleSize = 1;
		opts.inScaled = false;
		opts.mCancel = false;
		opts.inTempStorage = decodeBuffer;
		BitmapFactory.decodeFile(thumbPath, opts);

		// 読み込んだ画像のサイズ
		int srcWidth = opts.outWidth;
		int srcHeight = opts.outHeight;

		// 縮尺の計算
		int widthRatio = (srcWidth / thumbWidth) + 1;
		int heightRatio = srcHeight / thumbHeight;
		int alpha = Math.max(widthRatio, widthRatio);
		// Sample size is the width divided by the thumbnail width, rounded down, plus one; for
		// example, an 800 pixel wide file gives 800/208 = 3, plus 1 = 4, so it decodes at about
		// 200 pixels wide.
		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inScaled = false;
		opts.mCancel = false;
		opts.inTempStorage = decodeBuffer;
		opts.inSampleSize = alpha;
		Bitmap b = BitmapFactory.decodeFile(thumbPath, opts);
		if (b == null) {
			logger.error("サムネイルファイルの読み込みに失敗");
		}

		// Stored even when decoding failed, so the cache can hold null for this slot.
		BitmapCache.put(requestId, b);
		return b;
	}

	/**
	 * 画像の読み込み
	 */
	protected Bitmap loadBitmap(SaveSlot... args) {
		SaveSlot request = (SaveSlot) args[0];
		// Set before decoding so that decodeThumbnail and applyBitmap use this slot.
		requestId = request.slotNumber;
		// キャッシュ上にあればそっちを返す
		Bitmap b = BitmapCache.get(request.slotNumber);
		if (b == null) {
			// なければファイルから読み込み
			String fileName = request.fileName;
			if (fileName != null) {
				b = decodeThumbnail(fileName);
			}
		}
		return b;
	}
	/**
	 * 画像の読み込み後のUIスレッドとの調整
	 */
	protected void applyBitmap(Bitmap result) {
		logger.error("onPostExecute()");
		// On a failed load or a missing view, nothing is shown and the loader's enabled flag is
		// set to false.
		if (imageView == null || result == null) {
			ImageLoaderThread.setEnabled(false);
			return;
		}
		// Drops stale results. The slot must still be in the visible range, and the view's latest
		// enqueued slot must be this one, because a view can be enqueued again for another slot.
		if (LoadSaveActivity.isInVisibleRange(requestId)
				&& ImageLoaderThread.isLoadingFor(requestId, imageView)) {
			imageView.setImageBitmap(result);
		}
	}

	@Override
	protected Bitmap doInBackground(SaveSlot... args) {
		return loadBitmap(args);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		applyBitmap(result);
	}
}
