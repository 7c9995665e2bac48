/*
 * Sets up cursor navigation for the TitleTask menu pages through the task's shared selector. On
 * redraw it clears focus and, within a group, returns the default index to 0 on the first or last
 * page. On idle it refills the selector with one row of items whose outer links wrap to an index
 * supplied by the screen, plus one side group.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.grisaia.paging.ImageRegion;
import jp.co.sellenix.grisaia.paging.PageView;

class CharaSelectEffect extends PageView
{
	final TitleTask screen;

	CharaSelectEffect(TitleTask screen)
	{
		this.screen = screen;
	}

	@Override
	protected void draw()
	{
		super.draw();
		screen.selector.setFocusedId(-1);

		if (screen.selector.isInGroup())
		{
			if (screen.menuView.isFirstPage())
				screen.selector.setDefaultIndex(0);
			if (screen.menuView.isLastPage())
				screen.selector.setDefaultIndex(0);
		}
	}

	@Override
	public void onIdle()
	{
		screen.selector.reset();

		// Page 0 has three buttons placed from itemPoints[0]; every other page has four from
		// itemPoints[1], so each hit table must not outgrow its row.
		if (currentPage == 0)
		{
			// Item 0's left link and item 2's right link both use leftIndex, so the ends of the
			// row point to the same target.
			final ImageRegion[] hit = { new ImageRegion(new IntRect(screen.leftIndex, -1, 1, -1), -1, -1),
									   new ImageRegion(new IntRect(0, -1, 2, -1), -1, -1),
									   new ImageRegion(new IntRect(1, -1, screen.leftIndex, -1), -1, -1) };
			for (int i = 0; i < hit.length; i++)
			{
				final IntRect image = hit[i].image;
				// Each box is shifted 5 up and left from its itemPoints entry, with 186 and 46 as
				// its other two values.
				screen.selector.addItem(TitleTask.itemPoints[0][i].x - 5, TitleTask.itemPoints[0][i].y - 5, 186, 46, image.top, image.bottom, image.left, image.right);
			}
			// Page 0 gets only group B, tied to item 2, the last of its three items. Other pages
			// get only group A, tied to item 3, the last of their four.
			screen.selector.addGroupB(746, 223, 54, 156, -1, -1, 2, 0);
		}
		else
		{
			final ImageRegion[] hit = { new ImageRegion(new IntRect(screen.secondPageWrapIndex, -1, 1, -1), -1, -1),
									   new ImageRegion(new IntRect(0, -1, 2, -1), -1, -1),
									   new ImageRegion(new IntRect(1, -1, 3, -1), -1, -1),
									   new ImageRegion(new IntRect(2, -1, screen.secondPageWrapIndex, -1), -1, -1) };
			for (int i = 0; i < hit.length; i++)
			{
				final IntRect image = hit[i].image;
				screen.selector.addItem(TitleTask.itemPoints[1][i].x - 5, TitleTask.itemPoints[1][i].y - 5, 186, 46, image.top, image.bottom, image.left, image.right);
			}
			screen.selector.addGroupA(0, 223, 54, 156, -1, -1, 3, 0);
		}
		screen.selector.resetDefault();
	}
}
