/*
 * Holds a placement position in left and top, which come from posX and posY, plus a separate
 * bounds rect.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.androidlib.graphics.IntRect;

class PlacedRect{
    public int left;
    public int top;
    public IntRect bounds;
    public PlacedRect(int posX, int posY, int left, int top, int right, int bottom){
      this.left = posX;
      this.top  = posY;
      bounds = new IntRect(left, top, right, bottom);
    }
};
