/*
 * Pairs a rectangle with an x,y position; the public fields hold exactly what the constructor is
 * given.
 */
package jp.co.sellenix.grisaia.paging;

import jp.co.sellenix.androidlib.graphics.IntRect;

public class ImageRegion {
	public IntRect image;
	public int x;
	public int y;
	public ImageRegion(IntRect i, int paramX, int paramY)
	  {
	    this.image = i;
	    this.x = paramX;
	    this.y = paramY;
	  }
}
