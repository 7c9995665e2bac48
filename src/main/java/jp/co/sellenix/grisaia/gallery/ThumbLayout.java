/*
 * Holds a thumbnail's screen position and the area of the label texture it clips.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.androidlib.graphics.IntRect;

class ThumbLayout
{
  public IntRect rect;
  public int     x, y;

  public ThumbLayout(int x, int y, int rectX, int rectY, int rectW, int rectH)
  {
    this.x = x;
    this.y = y;
    // Width and height go in as the rect's third and fourth arguments.
    rect = new IntRect(rectX, rectY, rectW, rectH);
  }
}
