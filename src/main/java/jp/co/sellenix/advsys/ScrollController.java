/*
 * Turns touch drags into a scroll offset for a target engine view. For each axis where content is
 * larger than the view, start stores the ranges, computes the lower bound and decides whether that
 * axis runs clamped. drag then moves a float position by 0.8 of each finger delta, undoes moves
 * that cross the bounds, and passes the truncated result to target.setScroll. applyAlpha
 * separately fades the owner's layers that the target's layer settings flag.
 */
package jp.co.sellenix.advsys;

class ScrollController {
	final AdvEngine owner;
	int scrollRangeX;
	int scrollRangeY;
	int contentWidth;
	int contentHeight;
	float scrollX;
	float scrollY;
	int minScrollX;
	int minScrollY;
	float lastTouchX;
	float lastTouchY;
	boolean clampedX;
	boolean clampedY;
	AdvEngine target;
	
	
	public ScrollController(AdvEngine owner, AdvEngine target) {
		this.target = null;
		this.owner = owner;
		this.target = target;
		reset();
	}
	
	
	public void reset() {
		scrollRangeX = 0;
		scrollRangeY = 0;
		contentWidth = 0;
		contentHeight = 0;
		scrollX = 0;
		scrollY = 0;
		lastTouchX = 0;
		lastTouchY = 0;
		clampedX = false;
		clampedY = false;
	}
	
	
	/**
	 * Only layers whose usage has bit 4 set are touched; alpha 0.5 gives 127 after truncation.
	 */
	public void applyAlpha(float alpha) {
		for (int layer = 0; layer < owner.layers.length; ++layer) {
			if ((target.layerSettings.usageAt(layer) & 4) != 0) {
				LayerState vpLayer = owner.layers[layer].first;
				if (vpLayer != null && vpLayer.surface != null && vpLayer.visible) {
					vpLayer.surface.setEnabled(true);
					vpLayer.surface.setAlpha((int) (255.0f * alpha));
				}
			}
		}
	}
	
	
	private static final float SCROLL_ACCEL = 0.8f;
	
	
	public void drag(float x, float y) {
		float scrollDx;
		float scrollDy;
		boolean allowDrag;
		scrollDx = x - lastTouchX;
		scrollDy = y - lastTouchY;
		// A 25-pixel finger move scrolls 20.
		scrollDx *= SCROLL_ACCEL;
		scrollDy *= SCROLL_ACCEL;
		allowDrag = false;
		if (!((scrollDx > 100.0f) && (scrollDx < -100.0f))) {
			if (!((scrollDy > 100.0f) && (scrollDy < -100.0f))) {
				allowDrag = true;
			}
		}
		if (allowDrag) {
			if (clampedX) {
				// On a clamped axis the position first moves against the drag; the checks against
				// minScrollX and 0 then add the delta back.
				scrollX -= scrollDx;
				allowDrag = false;
				if (scrollX > minScrollX) {
					allowDrag = true;
				}
				if (allowDrag) {
					scrollX += scrollDx;
				}
				allowDrag = false;
				if (0.0f < scrollX) {
					allowDrag = true;
				}
				if (allowDrag) {
					scrollX += scrollDx;
				}
			} else {
				// On a free axis a move that leaves the range is undone: with scrollRangeX 50 and
				// a delta of 10, 45 becomes 55, which exceeds 50, so it returns to 45.
				scrollX += scrollDx;
				allowDrag = false;
				if (scrollX > scrollRangeX) {
					allowDrag = true;
				}
				if (allowDrag) {
					scrollX -= scrollDx;
				}
				allowDrag = false;
				if (minScrollX > scrollX) {
					allowDrag = true;
				}
				if (allowDrag) {
					scrollX -= scrollDx;
				}
			}
			if (clampedY) {
				scrollY -= scrollDy;
				allowDrag = false;
				if (scrollY > minScrollY) {
					allowDrag = true;
				}
				if (allowDrag) {
					scrollY += scrollDy;
				}
				allowDrag = false;
				if (0.0f < scrollY) {
					allowDrag = true;
				}
				if (allowDrag) {
					scrollY += scrollDy;
				}
			} else {
				scrollY += scrollDy;
				allowDrag = false;
				if (scrollY > scrollRangeY) {
					allowDrag = true;
				}
				if (allowDrag) {
					scrollY -= scrollDy;
				}
				allowDrag = false;
				if (minScrollY > scrollY) {
					allowDrag = true;
				}
				if (allowDrag) {
					scrollY -= scrollDy;
				}
			}
			// Only whole pixels reach the view, while the float position keeps fractional movement
			// across calls.
			target.setScroll((int) scrollX, (int) scrollY);
			// lastTouch starts at 0 after start or reset, so the first drag after either is
			// measured from the origin.
			lastTouchX = x;
			lastTouchY = y;
		}
	}
	
	
	/**
	 * Call before drag; it resets the position and both touch points to 0.
	 */
	public void start(int scrollRangeX, int scrollRangeY, int contentWidth, int contentHeight,
			int viewWidth, int viewHeight) {
		boolean allowClamp;
		this.scrollRangeX = scrollRangeX;
		this.scrollRangeY = scrollRangeY;
		this.contentWidth = contentWidth;
		this.contentHeight = contentHeight;
		clampedX = false;
		clampedY = false;
		scrollX = 0.0f;
		scrollY = 0.0f;
		minScrollX = 0;
		minScrollY = 0;
		lastTouchX = 0.0f;
		lastTouchY = 0.0f;
		allowClamp = true;
		if (viewWidth < contentWidth) {
			// The axis runs clamped when the bound exceeds the overflow. With content 1200, view
			// 800 and range 50, the bound is -450, which exceeds 400, so the axis becomes clamped
			// with minScrollX 400. With range 0 it stays -400 and the axis stays free.
			minScrollX = -(contentWidth - viewWidth);
			minScrollX -= this.scrollRangeX;
			allowClamp = false;
			if (Math.abs(minScrollX) > Math.abs(contentWidth - viewWidth)) {
				allowClamp = true;
			}
			if (allowClamp) {
				minScrollX = contentWidth - viewWidth;
				clampedX = true;
			}
		}
		allowClamp = true;
		if (viewHeight < contentHeight) {
			minScrollY = -(contentHeight - viewHeight);
			minScrollY -= this.scrollRangeY;
			allowClamp = false;
			if (Math.abs(minScrollY) > Math.abs(contentHeight - viewHeight)) {
				allowClamp = true;
			}
			if (allowClamp) {
				minScrollY = contentHeight - viewHeight;
				clampedY = true;
			}
		}
	}
	
	
	public void refresh() {
		target.refreshView();
	}
}
