/*
 * Holds a position plus an IntRect built from the remaining four constructor arguments.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.androidlib.graphics.IntRect;

class MoveSlot
{
	public int posX, posY;
	public IntRect rect;

	public MoveSlot(int px, int py, int l, int t, int r, int b)
	{
		posX = px;
		posY = py;
		rect = new IntRect(l, t, r, b);
	}
}
