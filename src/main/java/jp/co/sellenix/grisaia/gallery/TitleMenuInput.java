/*
 * Rebuilds the owner's cursor selector for the current page each time input goes idle, and clears
 * focus on each draw. Page 3 gets one column of three items; every other page gets twelve items in
 * two columns of six. Each item carries four link values from a region rect, and both layouts add
 * group areas at the left and right screen edges.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.grisaia.paging.ImageRegion;
import jp.co.sellenix.grisaia.paging.PageView;

class TitleMenuInput extends PageView {
	final TitleMenu owner;

	TitleMenuInput(TitleMenu parent) {
		super();
		owner = parent;
	}

	@Override
	protected void draw() {
		super.draw();
		// Within a group, the default index becomes 0 unless the page is both the first and the
		// last.
		owner.selector.setFocusedId(-1);
		if (owner.selector.isInGroup()) {
			if (!owner.menuList.isFirstPage()) {
				owner.selector.setDefaultIndex(0);
			}
			if (!owner.menuList.isLastPage()) {
				owner.selector.setDefaultIndex(0);
			}
		}
	}

	@Override
	public void onIdle() {
		owner.selector.reset();
		if (currentPage == 3) {
			// Three items in one column at x 67, spaced 60 apart from y 67.
			final ImageRegion[] clip = {
				new ImageRegion(new IntRect(-1, 2, TitleMenu.upCode, 1), TitleMenu.upCode, owner.downCode),
				new ImageRegion(new IntRect(-1, 0, TitleMenu.upCode, 2), TitleMenu.upCode, owner.downCode),
				new ImageRegion(new IntRect(-1, 1, TitleMenu.upCode, 0), TitleMenu.upCode, owner.downCode),
			};
			final int top = 80 - 13;
			for (int i = 0; i < clip.length; i++) {
				IntRect prm = clip[i].image;
				// The upCode and downCode markers in a region override the rect's left or right
				// value before the item is added.
				if (clip[i].x == TitleMenu.upCode)
					prm.left = TitleMenu.upCode;
				if (clip[i].y == owner.downCode)
					prm.right = owner.downCode;
				// Each item is 330 by 58 and takes the rect's top, bottom, left and right as its
				// last four values.
				owner.selector.addItem(67, i * 60 + top, 256 + 74, 58, prm.top, prm.bottom, prm.left, prm.right);
			}
			// グループエリアの設定
			owner.selector.addGroupA(0, 223, 54, 156,  -1, -1, owner.downCode, 0);
			// Both group areas are 54 by 156 at y 223: one at x 0, the other at x 746 (800 - 54).
			owner.selector.addGroupB(800 - 54, 223, 54, 156,  -1, -1, 0, TitleMenu.upCode);
		} else {
			final ImageRegion[] clip = {
					new ImageRegion(new IntRect(6 + 0, 5, 6, 1), TitleMenu.upCode, -1),
					new ImageRegion(new IntRect(6 + 1, 0, 7, 2), TitleMenu.upCode, -1),
					new ImageRegion(new IntRect(6 + 2, 1, 8, 3), TitleMenu.upCode, -1),
					new ImageRegion(new IntRect(6 + 3, 2, 9, 4), TitleMenu.upCode, -1),
					new ImageRegion(new IntRect(6 + 4, 3, 10, 5), TitleMenu.upCode, -1),
					new ImageRegion(new IntRect(6 + 5, 4, 11, 0), TitleMenu.upCode, -1),
					new ImageRegion(new IntRect(6 - 6, 11, 0, 7), -1, owner.downCode),
					new ImageRegion(new IntRect(6 - 5, 6, 1, 8), -1, owner.downCode),
					new ImageRegion(new IntRect(6 - 4, 7, 2, 9), -1, owner.downCode),
					new ImageRegion(new IntRect(6 - 3, 8, 3, 10), -1, owner.downCode),
					new ImageRegion(new IntRect(6 - 2, 9, 4, 11), -1, owner.downCode),
					new ImageRegion(new IntRect(6 - 1, 10, 5, 6), -1, owner.downCode),
				};
			final int top = 80 - 13;
			for (int i = 0; i < clip.length; i++) {
				IntRect prm = clip[i].image;
				if (clip[i].x == TitleMenu.upCode)
					prm.left = TitleMenu.upCode;
				if (clip[i].y == owner.downCode)
					prm.right = owner.downCode;
				// The first six regions form the left column at x 67 and the rest the right column
				// at x 403, with i % 6 picking the row. For example, item 7 lands at (403, 127).
				final int base = (i < clip.length / 2) ? 0 : 256 + 80;
				owner.selector.addItem(base + 72 - 5, (i % (clip.length / 2)) * 60 + top, 256 + 74, 58, prm.top, prm.bottom, prm.left, prm.right);
			}
			// グループエリアの設定
			owner.selector.addGroupA(0, 223, 54, 156,  -1, -1, owner.downCode, 0);
			// Unlike page 3, group B gets 6, the index of the right column's top item.
			owner.selector.addGroupB(800 - 54, 223, 54, 156,  -1, -1, 6, TitleMenu.upCode);
		}
		owner.selector.resetDefault();
	}
}
