/*
 * Holds one tile's placement for a FocusNavigator: its page index, a bounds rectangle built from
 * the one passed in, visibility, start position and size.
 */
package jp.co.sellenix.androidlib.util;

import jp.co.sellenix.androidlib.graphics.IntRect;

class TileInfo {
	final FocusNavigator owner;
	int pageIndex;
	IntRect bounds;
	boolean visible;
	int startX;
	int startY;
	int width;
	int height;

	public TileInfo(FocusNavigator owner, int pi, IntRect bm, boolean visible, int startX, int startY, int width, int height) {
		this.owner = owner;
		this.pageIndex = pi;
		this.bounds = new IntRect(bm);
		this.visible = visible;
		this.startX = startX;
		this.startY = startY;
		this.width = width;
		this.height = height;
	}
}
