/*
 * Builds a gallery tile sprite from a MoveSlot's rect and offset. It also builds up to two digit
 * sprites that show how many flags in an ImageFlagList are set. The tile is visible only when at
 * least one flag is set, and the digits follow its visibility and translation through the
 * overridden listeners. Tapping pauses all sound, marks the screen as pending a selection and
 * hands the names of the set flags to the screen's scroller. reset closes the digit sprites.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.grisaia.paging.ImageFlagList;
import jp.co.sellenix.grisaia.paging.ImageSprite;

// 左にある〜/〜とか出てるところじゃい

class DigitCounter extends ImageSprite {
  final CgSelectScreen screen;
  private ImageFlagList pageText = null;
  Sprite[] digits        = null;
  private int[] digitX          = new int[2];
  private int   digitY          = 0;

  public DigitCounter(CgSelectScreen screen, int id, int texId, Texture tex,
      Texture num, ImageFlagList src, MoveSlot f){
    super(new Sprite(), id);
    this.screen = screen;
    IntRect tr = f.rect;
    Sprite pg = new Sprite();
    pg.initTexture(tex,texId);
    pg.setOffset(f.posX, f.posY);
    pg.setClip(tr.left,tr.top,tr.right,tr.bottom);
    pg.setFrameSize(tr.right, tr.bottom);
    pg.setEnabled(false);
    image = pg;
    refreshBase();

    pageText = src;
    // Flags are refreshed before isAnySet and getCount are read, so visibility and the count
    // reflect the current flag state.
    pageText.refreshFlags();
    setVisible(pageText.isAnySet());
    int totalPage = pageText.size();
    int current   = pageText.getCount();
    // 桁数
    int digitNo = (String.valueOf(totalPage).length());

    // 現在ページ
    int ones = current % 10;
    int tens = current / 10;
    // With no set flags or a list of one entry, digits stays null and every listener skips digit
    // handling.
    if(current <=0 || totalPage <=1)return;

    // 描画範囲の右上
    int dx= f.posX + 128 -(14 * (digitNo + 1));
    int dy= f.posY + 65 + 1;
    /* 一応保持 */
    digitY= dy;

    digits = new Sprite[digitNo];
    for(int k=0; k<digits.length; k++){
      if(digits[k]==null){
        digits[k] = new Sprite();
        digits[k].initTexture(num, texId - 2);
        digits[k].setClip(0,0,0,0);
      }
    }
    Sprite u = digits[0];
    u.setOffset(dx - 1, dy);
    // The glyph is picked by row: a digit of 3 clips from y 66 in the num texture.
    u.setClip(64, ones*22, 14, 22);
    u.setEnabled(false);
    digitX[0]=dx;

    // The tens sprite keeps its zero-size clip when tens is 0 or totalPage does not have exactly
    // two digits.
    if(tens == 0 || digitNo != 2)return;
    // 十の位は一の位の左側に
    u =            // 常に存在
    digits[1];
    u.setOffset(dx -14 - 1, dy);
    u.setClip(64, tens*22, 14, 22);
    u.setEnabled(false);
    digitX[1] = dx -14;
  }
  @Override
  public void reset() {
    super.reset();
    // Entries are closed and nulled but the array itself is kept, which is why the other listeners
    // check each entry for null.
    if(digits!=null){
      for(int d=0, max=(digits.length); d<max; d++){
        if(digits[d]!=null){digits[d].close();}
        digits[d]=null;
      }
    }
  }
  @Override
  public void onTap(int x, int y) {
    super.onTap(x, y);
    EngineCore.soundManager.pauseAll();
    screen.pendingSelect  = true;
    int size = pageText.size();
    if(size == 0)return;
    // labels is sized by getCount and filled only at flagged indices, so the count and the flags
    // must agree.
    String[] labels = new String[pageText.getCount()];
    // フラグが立っているものだけ読み出す
    int i = 0;
    for(int target = 0; target < size; ++target){
      if(pageText.isFlagSet(target)){
        labels[i] = new String(pageText.getName(target));
        ++i;
      }
    }
    if(i != 0){
      screen.scroller.setFiles(labels);
    }else{
      screen.scroller.setFiles(null);
    }
    LogUtil.info("push on!! : " + getId());
  }
  @Override
  public void onVisibilityChanged(boolean visible){
    super.onVisibilityChanged(visible);
    if(digits!=null){
      for(int d=0, max=(digits.length); d<max; d++){
        if(digits[d]!=null){digits[d].setEnabled(visible);}
      }
    }
  }
  @Override
  public void onTranslate(float dx, float dy){
    super.onTranslate(dx, dy);
    if(digits!=null){
      for(int d=0, max=(digits.length); d<max; d++){
        if(digits[d]!=null){
          // Each digit is placed at its stored base X and digitY plus the current translation, so
          // it stays fixed relative to the tile.
          digits[d].setOffset((int)(digitX[d]+transX), (int)(digitY+transY));
        }
      }
    }
  }
  @Override
  protected void onOffsetChanged(float offsetX, float offsetY){
    super.onOffsetChanged(offsetX, offsetY);
    if(digits!=null){
      for(int d=0, max=(digits.length); d<max; d++){
        if(digits[d]!=null){
          digits[d].setOffset((int)(digitX[d]+transX), (int)(digitY+transY));
        }
      }
    }
  }
}
