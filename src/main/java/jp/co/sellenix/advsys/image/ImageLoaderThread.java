/*
 * Loads thumbnails one at a time. Callers enqueue a slot and its view into two static parallel
 * lists that share indices, and viewIds records the last slot each view was enqueued for. The
 * thread takes the head request, posts it to the screen's handler, and then polls BitmapCache
 * until the slot has a bitmap, the enabled flag turns true, or a stop is requested. Queued
 * requests outside the visible range are dropped and their bitmaps recycled. List and map access
 * is guarded by lock.
 */
package jp.co.sellenix.advsys.image;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.ui.LoadSaveActivity;
import jp.co.sellenix.androidlib.util.LogUtil;

public class ImageLoaderThread extends Thread {
	private static ArrayList pendingRequests = new ArrayList();
	private static ArrayList pendingViews = new ArrayList();
	private static HashMap viewIds = new HashMap();
	public static Object lock = new Object();
	/**
	 * Set to false by run before each post; while it stays false and no bitmap is cached, run
	 * keeps polling. It goes through the class-synchronized setEnabled and isEnabled, not through
	 * lock.
	 */
	public static boolean enabled = true;
	/**
	 * Volatile so that requestStop from another thread ends the loop at its next check.
	 */
	private volatile boolean running = true;

	/**
	 * Removes the same index from both lists to keep them aligned.
	 */
	private static void removeAt(int index) {
		synchronized (lock) {
			pendingRequests.remove(index);
			pendingViews.remove(index);
		}
	}

	public static void removeView(ImageView view) {
		synchronized (lock) {
			viewIds.remove(view);
		}
	}

	public static void enqueue(SaveSlot request, ImageView view) {
		synchronized (lock) {
			// A request is a duplicate only when the first queued entry with this slot number
			// targets the same view; the view's map entry is updated only when a new entry is
			// added.
			if (!isQueuedFor(request.slotNumber, view)) {
				pendingRequests.add(request);
				pendingViews.add(view);
				viewIds.put(view, request.slotNumber);
			}
		}
	}

	synchronized public static void setEnabled(boolean status) {
		enabled = status;
	}

	// vに最後に割り当てられた要求番号がrequestIdかどうか
	public static boolean isLoadingFor(int requestId, ImageView v) {
		synchronized (lock) {
			if (viewIds.containsKey(v)) {
				return ((Integer) viewIds.get(v)).intValue() == requestId;
			} else {
				return false;
			}
		}
	}

	/**
	 * Linear search returning the first queued index holding the slot, or -1.
	 */
	private static int indexOfId(int requestId) {
		synchronized (lock) {
			for (int i = 0; i < pendingRequests.size(); i++) {
				SaveSlot slot = (SaveSlot) pendingRequests.get(i);
				if (slot.slotNumber == requestId)
					return i;
			}
			return -1;
		}
	}

	/**
	 * Only the first queue entry for the slot is compared with v.
	 */
	private static boolean isQueuedFor(int requestId, ImageView v) {
		synchronized (lock) {
			int idx = indexOfId(requestId);
			if (idx >= 0) {
				ImageView other = (ImageView) pendingViews.get(idx);
				if (other != null) {
					return other.equals(v);
				}
			}
			return false;
		}
	}

	synchronized public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Skipped while the visible range count is 0; otherwise removes every queued request whose
	 * slot is outside the visible range and recycles its cached bitmap.
	 */
	private void releaseUnusedBitmaps() {
		// 可視範囲同時表示ページ数が0の場合実行されない
		if (LoadSaveActivity.getRangeCount() == 0)
			return;

		synchronized (lock) {
			int position = 0;
			// position advances only when an entry is kept, because a removal shifts the next
			// entry into the same index. For example, slots [3, 9, 4] with 3 to 5 visible keep 3,
			// remove 9, then keep 4 and stop with position 2 equal to size 2.
			while (pendingRequests.size() > 0) {
				int index = position;
				if (!LoadSaveActivity
						.isInVisibleRange(((SaveSlot) pendingRequests.get(index)).slotNumber)) {
					LogUtil.error("Bitmapキャッシュ削除["
							+ ((SaveSlot) pendingRequests.get(index)).slotNumber
							+ "]");
					BitmapCache
							.recycle(((SaveSlot) pendingRequests.get(index)).slotNumber);
					removeAt(index);
				} else {
					position++;
				}
				// 末尾まで確認したら終了
				if (pendingRequests.size() == position) {
					break;
				}
			}
		}
	}

	public void requestStop() {
		running = false;
	}

	public void clearQueue() {
		synchronized (lock) {
			// Calling removeAll with the list itself empties it.
			pendingRequests.removeAll(pendingRequests);
			pendingViews.removeAll(pendingViews);
			viewIds.clear();
		}
	}

	@Override
	public void run() {
		while (running) {
			SaveSlot req = null;
			ImageView view = null;

			releaseUnusedBitmaps();

			synchronized (lock) {
				if (pendingRequests.size() > 0) {
					req = (SaveSlot) pendingRequests.get(0);
					view = (ImageView) pendingViews.get(0);
					removeAt(0);
				}
			}
			if (req != null) {
				// Cleared before the post so that the wait below holds until the bitmap arrives or
				// the flag is set true again.
				ImageLoaderThread.setEnabled(false);
				if (LoadSaveActivity.handler != null) {
					LoadSaveActivity.handler
							.post(new ImageLoadRunnable(this, view, req));
					// Polls every 100 ms; an interrupt is logged and polling continues.
					while (running
							&& BitmapCache.get(req.slotNumber) == null) {
						try {
							if (!ImageLoaderThread.isEnabled()) {
								Thread.sleep(100);
								yield();
							} else {
								break;
							}
						} catch (InterruptedException e) {
							LogUtil.error(e.getMessage() + e);
						}
					}
				}
			} else {
				try {
					Thread.sleep(100);
					yield();
				} catch (InterruptedException ie) {
				}
			}
		}
		// Leaves the shared queues and the view map empty after stopping.
		clearQueue();
	}
}
