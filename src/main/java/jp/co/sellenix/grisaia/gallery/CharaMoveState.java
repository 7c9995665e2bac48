/*
 * Builds the cursor navigation for one page of CG thumbnails in a CgSelectScreen. On idle it
 * clears the screen's shared selector and picks a neighbour-link table by how many thumbnails the
 * current character shows on the current page. It then registers one item per thumbnail plus two
 * side groups. On redraw it clears focus and, inside a group, returns the default index to 0 on
 * the first or last page. Both methods work only through the screen's selector, gridView,
 * thumbPoints and button ids, so those must be set before paging starts.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.grisaia.paging.ImageRegion;
import jp.co.sellenix.grisaia.paging.PageView;

class CharaMoveState extends PageView
{
	final CgSelectScreen screen;

	CharaMoveState(CgSelectScreen screen)
	{
		this.screen = screen;
	}

	@Override
	protected void draw()
	{
		super.draw();
		LogUtil.info("onPageChange : pass");
		screen.selector.setFocusedId(-1);

		// Only while the selector is in a group: on the first or the last page the default item
		// becomes index 0; on middle pages it is left unchanged.
		if (screen.selector.isInGroup())
		{
			if (screen.gridView.isFirstPage())
				screen.selector.setDefaultIndex(0);
			if (screen.gridView.isLastPage())
				screen.selector.setDefaultIndex(0);
		}
	}

	@Override
	public void onIdle()
	{
		// Items from the previous page are dropped before this page's table is registered.
		screen.selector.reset();

		// Neighbour links (left, up, right, down) of each thumbnail hit area
		final ImageRegion moveTbl[][] = { // pattern[0]
				{
				},
				// pattern[1]
				{
				},
				// pattern[2]
				{ new ImageRegion(new IntRect(3, -1, 1, -1), screen.prevButton, -1), new ImageRegion(new IntRect(0, -1, 2, -1), -1, -1), new ImageRegion(new IntRect(1, -1, 0, -1), -1, screen.nextButton) },
				// pattern[3]
				{
				},
				// pattern[4]
				{ new ImageRegion(new IntRect(3, 4, 1, 4), screen.prevButton, -1), new ImageRegion(new IntRect(0, -1, 2, -1), -1, -1), new ImageRegion(new IntRect(1, -1, 3, -1), -1, -1), new ImageRegion(new IntRect(2, -1, 0, -1), -1, screen.nextButton), new ImageRegion(new IntRect(-1, 0, -1, 0), screen.prevButton, screen.nextButton), },
				// pattern[5]
				{ new ImageRegion(new IntRect(3, 4, 1, 4), screen.prevButton, -1), new ImageRegion(new IntRect(0, 5, 2, 5), -1, -1), new ImageRegion(new IntRect(1, -1, 3, -1), -1, -1), new ImageRegion(new IntRect(2, -1, 0, -1), -1, screen.nextButton), new ImageRegion(new IntRect(5, 0, 5, 0), screen.prevButton, -1), new ImageRegion(new IntRect(4, 1, -1, 1), -1, screen.nextButton) },
				// pattern[6]
				{
				},
				// pattern[7]
				{
				},
				// pattern[8]
				{ new ImageRegion(new IntRect(3, 8, 1, 4), screen.prevButton, -1), new ImageRegion(new IntRect(0, 5, 2, 5), -1, -1), new ImageRegion(new IntRect(1, 6, 3, 6), -1, -1), new ImageRegion(new IntRect(2, 7, 0, 7), -1, screen.nextButton), new ImageRegion(new IntRect(7, 0, 5, 8), screen.prevButton, -1), new ImageRegion(new IntRect(4, 1, 6, 1), -1, -1), new ImageRegion(new IntRect(5, 2, 7, 2), -1, -1), new ImageRegion(new IntRect(6, 3, 4, 3), -1, screen.nextButton), new ImageRegion(new IntRect(-1, 4, -1, 0), screen.prevButton, screen.nextButton), },
				// pattern[9]
				{
				},
				// pattern[10]
				{ new ImageRegion(new IntRect(3, 8, 1, 4), screen.prevButton, -1), new ImageRegion(new IntRect(0, 9, 2, 5), -1, -1), new ImageRegion(new IntRect(1, 10, 3, 6), -1, -1), new ImageRegion(new IntRect(2, 7, 0, 7), -1, screen.nextButton), new ImageRegion(new IntRect(7, 0, 5, 8), screen.prevButton, -1), new ImageRegion(new IntRect(4, 1, 6, 9), -1, -1), new ImageRegion(new IntRect(5, 2, 7, 10), -1, -1), new ImageRegion(new IntRect(6, 3, 4, 3), -1, screen.nextButton), new ImageRegion(new IntRect(10, 4, 9, 0), screen.prevButton, -1), new ImageRegion(new IntRect(8, 5, 10, 1), -1, -1), new ImageRegion(new IntRect(9, 6, 8, 2), -1, screen.nextButton), },
				// pattern[11]
				{
				},
				// pattern[12]
				{
				},
				// pattern[13]
				{ new ImageRegion(new IntRect(3, 12, 1, 4), screen.prevButton, -1), new ImageRegion(new IntRect(0, 13, 2, 5), -1, -1), new ImageRegion(new IntRect(1, 10, 3, 6), -1, -1), new ImageRegion(new IntRect(2, 11, 0, 7), -1, screen.nextButton), new ImageRegion(new IntRect(7, 0, 5, 8), screen.prevButton, -1), new ImageRegion(new IntRect(4, 1, 6, 9), -1, -1), new ImageRegion(new IntRect(5, 2, 7, 10), -1, -1), new ImageRegion(new IntRect(6, 3, 4, 11), -1, screen.nextButton), new ImageRegion(new IntRect(11, 4, 9, 12), screen.prevButton, -1), new ImageRegion(new IntRect(8, 5, 10, 13), -1, -1), new ImageRegion(new IntRect(9, 6, 11, 2), -1, -1), new ImageRegion(new IntRect(10, 7, 8, 3), -1, screen.nextButton), new ImageRegion(new IntRect(15, 8, 13, 0), screen.prevButton, -1), new ImageRegion(new IntRect(12, 9, -1, 1), -1, screen.nextButton), },
				// pattern[14]
				{
				},
				// pattern[15]
				{ new ImageRegion(new IntRect(3, 12, 1, 4), screen.prevButton, -1), new ImageRegion(new IntRect(0, 13, 2, 5), -1, -1), new ImageRegion(new IntRect(1, 14, 3, 6), -1, -1), new ImageRegion(new IntRect(2, 15, 0, 7), -1, screen.nextButton), new ImageRegion(new IntRect(7, 0, 5, 8), screen.prevButton, -1), new ImageRegion(new IntRect(4, 1, 6, 9), -1, -1), new ImageRegion(new IntRect(5, 2, 7, 10), -1, -1), new ImageRegion(new IntRect(6, 3, 4, 11), -1, screen.nextButton), new ImageRegion(new IntRect(11, 4, 9, 12), screen.prevButton, -1), new ImageRegion(new IntRect(8, 5, 10, 13), -1, -1), new ImageRegion(new IntRect(9, 6, 11, 14), -1, -1), new ImageRegion(new IntRect(10, 7, 8, 15), -1, screen.nextButton), new ImageRegion(new IntRect(15, 8, 13, 0), screen.prevButton, -1), new ImageRegion(new IntRect(12, 9, 14, 1), -1, -1), new ImageRegion(new IntRect(13, 10, 15, 2), -1, -1), new ImageRegion(new IntRect(14, 11, 12, 3), -1, screen.nextButton), }, };
		// Thumbnail count per character and page (moveTbl index + 1)
		final int pattern[][] = { { 16, 9 },
				{ 16, 3 },
				{ 16, 5 },
				{ 16, 6 },
				{ 16, 14 },
				{ 11 }
		};
		LogUtil.info("Length moveTbl:" + moveTbl.length);
		// The table is picked by thumbnail count. For example, charaIndex 1 on page 1 gives 3, so
		// the three-item moveTbl[2] is used. charaIndex 5 has only page 0, so any other page there
		// throws ArrayIndexOutOfBoundsException. Every count in pattern must land on a non-empty
		// table.
		final ImageRegion[] hit = moveTbl[pattern[screen.charaIndex][currentPage] - 1];
		for (int i = 0; i < hit.length; i++)
		{
			final IntRect image = hit[i].image;
			// The item box starts at thumbPoints[i] and passes the fixed 150 and 90 as its other
			// two values, so thumbPoints needs at least hit.length entries.
			final IntRect rect = new IntRect(screen.thumbPoints[i].x, screen.thumbPoints[i].y, 150, 90);
			// With a single page the table's wrap-around links are kept. With more pages, edge
			// items whose region x or y holds a button id are linked to that button instead. For
			// example, in pattern[4] item 3 has y = nextButton, so its right link 0 becomes
			// nextButton. These edits only touch IntRects made in this call, because the whole
			// table is rebuilt on every onIdle.
			if (screen.gridView.getPageCount() == 1);
			else
			{
				if (hit[i].x == screen.prevButton)
					image.left = screen.prevButton;
				if (hit[i].y == screen.nextButton)
					image.right = screen.nextButton;
			}
			// addItem takes the links in the order up, down, left, right, not in the table's left,
			// up, right, down order.
			final int result = screen.selector.addItem(rect.left, rect.top, rect.right, rect.bottom, image.top, image.bottom, image.left, image.right);
			LogUtil.info("check : " + result);
		}
		// The group at x 0 links to nextButton and to item 0.
		screen.selector.addGroupA(0, 223, 54, 156, -1, -1, screen.nextButton, 0);
		// The group at x 746 links to item min(3, hit.length - 1), so three thumbnails give item 2
		// and sixteen give item 3, never an index past the last item added.
		screen.selector.addGroupB(746, 223, 54, 156, -1, -1, Math.min(3, hit.length - 1), screen.prevButton);
		// The default is reset only after every item and both groups exist.
		screen.selector.resetDefault();
	}
}
