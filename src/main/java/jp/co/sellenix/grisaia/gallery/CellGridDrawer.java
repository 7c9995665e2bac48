/*
 * Rebuilds the owner's selector on each idle call by clearing it, adding one 200×120 item per
 * region at the owner's matching cell position, and then resetting the selector's default.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.grisaia.paging.ImageRegion;
import jp.co.sellenix.grisaia.paging.PageView;

/**
 * セルを敷き詰める
 */
class CellGridDrawer extends PageView {
	final ReplayScene owner;
	
	CellGridDrawer(ReplayScene me) {
		super();
		this.owner = me;
	}
	
	@Override
	public void onIdle()
	{
		this.owner.selector.reset();
		ImageRegion [] cells = {
			new ImageRegion(new IntRect(2, 6, 1, 3), -1, -1),
			new ImageRegion(new IntRect(0, 4, 2, 4), -1, -1),
			new ImageRegion(new IntRect(1, 5, 0, 5), -1, -1),
			new ImageRegion(new IntRect(5, 0, 4, 6), -1, -1),
			new ImageRegion(new IntRect(3, 1, 5, 1), -1, -1),
			new ImageRegion(new IntRect(4, 2, 3, 2), -1, -1),
			new ImageRegion(new IntRect(-1, 3, -1, 0), -1, -1),
		};
	
		// owner.cellPositions must hold at least as many entries as cells (seven), or this loop
		// throws ArrayIndexOutOfBoundsException.
		for (int f=0 ; f<cells.length; ++f) {
			final IntRect src = cells[f].image;
			final IntRect dst = new IntRect(
				this.owner.cellPositions[f].x,
				this.owner.cellPositions[f].y,
				200,
				120);
			// The region's four fields are passed in top, bottom, left, right order, not the order
			// the IntRect was built in.
			this.owner.selector.addItem(dst.left, dst.top, dst.right, dst.bottom, 
				src.top,
				src.bottom,
				src.left,
				src.right);
		}
		this.owner.selector.resetDefault();
	}
	
}
