/*
 * Tap target for one page arrow: it passes its bounds and id to Sprite, and on a tap logs the id
 * and turns its PageView forward for RIGHT, back for any other side.
 */
package jp.co.sellenix.grisaia.paging;

import jp.co.sellenix.androidlib.util.LogUtil;

class ArrowTouchArea extends Sprite {
	ArrowSide side;
	final PageView pageView;

	ArrowTouchArea(PageView pageView, int x, int y, int width, int height, int id, ArrowSide side) {
		super(x, y, width, height, true, id);
		this.pageView = pageView;
		this.side = side;
	}

	@Override
	public void onTap(int x, int y) {
		LogUtil.info("onHit : " + getId());
		if (side == ArrowSide.RIGHT) {
			pageView.scrollNext(false);
		} else {
			pageView.scrollPrev(false);
		}
	}
}
