package jp.co.sellenix.grisaia.gallery;

/**
 * One cell of a selection grid: its rectangle, then the cells that the up, down, left and right
 * keys lead to (the neighbour ids handed to FocusNavigator.addItem).
 */
class FocusCell
{
	public int x, y, width, height;
	public int up, down, left, right;

	public FocusCell(int x, int y, int width, int height, int up, int down, int left, int right)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.up = up;
		this.down = down;
		this.left = left;
		this.right = right;
	}
}
