/*
 * Drives page navigation for a ReplaySelect owner's selector. On each draw it clears focus, and
 * while the selector is in a group it resets the default index on the first and last pages. On
 * idle it rebuilds the selector. It picks one row of region tables by character and current page,
 * then adds one item per region at the owner's thumbnail positions. Each item carries its link
 * indices. Two edge groups are added last, and then the default is reset. Page moves are only
 * logged.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.grisaia.paging.ImageRegion;
import jp.co.sellenix.grisaia.paging.PageView;
import jp.co.sellenix.androidlib.graphics.IntRect;

class PageScrollHandler extends PageView{
  final ReplaySelect owner;
  PageScrollHandler(ReplaySelect owner){
    super();
    this.owner = owner;
  }
  @Override
  protected void draw(){
    super.draw();
    // Focus is cleared on every draw. Inside a group, the default index goes back to 0 on either
    // the first or the last page.
    owner.selector.setFocusedId(-1);

    if (owner.selector.isInGroup()) {
      if (owner.scrollView.isFirstPage())owner.selector.setDefaultIndex(0);
      if (owner.scrollView.isLastPage())owner.selector.setDefaultIndex(0);
    }
  }
  @Override
  public void onPageForward(int oldPage){
    super.onPageForward(oldPage);
    LogUtil.info("onNextPage_oldPage : " + oldPage);
  }
  @Override
  public void onPageBackward(int oldPage){
    super.onPageBackward(oldPage);
    LogUtil.info("onPrevPage_oldPage : " + oldPage);
  }
  @Override
  public void onIdle() {
    owner.selector.reset();
    // The table is built fresh on every call, so mutating each region's rect below never carries
    // over to the next call. Each rect's fields go to addItem as link arguments in top, bottom,
    // left, right order, and -1 means no link. Rows with no regions are never chosen by
    // charaPages.
    ImageRegion[][] moveTbl =
    {// Special
      {// 0
        new ImageRegion(new IntRect(-1,-1, -1,-1), owner.leftKey, owner.rightKey),
      },
      {// 1
      },
      {// 2
      },
      {// 3
      },
      {// 4
      },
      {// 5

      },

      {// normal
        /* 前 */
        new ImageRegion(new IntRect(6,5,  6,1),  owner.leftKey,  -1),                           // ０番目
        /* 間 */
        new ImageRegion(new IntRect( -1,  0,  -1,  2),  owner.leftKey,  owner.rightKey),
        new ImageRegion(new IntRect( -1,  1,  -1,  3),  owner.leftKey,  owner.rightKey),
        new ImageRegion(new IntRect( -1,  2,  -1,  4),  owner.leftKey,  owner.rightKey),
        new ImageRegion(new IntRect( -1,  3,  -1,  5),  owner.leftKey,  owner.rightKey),
        new ImageRegion(new IntRect( -1,  4,  -1,  0),  owner.leftKey,  owner.rightKey),
        /* 後 */
        new ImageRegion(new IntRect(  0,  -1,   0, -1), -1,   owner.rightKey),
      },
      {// normal
        /* 前 */
        new ImageRegion(new IntRect(6,5,  6,1),  owner.leftKey,  -1),                           // ０番目
        new ImageRegion(new IntRect(7,0,  7,2),  owner.leftKey,  -1),
        /* 間 */
        new ImageRegion(new IntRect( -1,  1,  -1,  3),  owner.leftKey,  owner.rightKey),
        new ImageRegion(new IntRect( -1,  2,  -1,  4),  owner.leftKey,  owner.rightKey),
        new ImageRegion(new IntRect( -1,  3,  -1,  5),  owner.leftKey,  owner.rightKey),
        new ImageRegion(new IntRect( -1,  4,  -1,  0),  owner.leftKey,  owner.rightKey),
        /* 後 */
        new ImageRegion(new IntRect(  0,   7,  0,  7),  -1,  owner.rightKey),
        /* 後 */
        new ImageRegion(new IntRect(  1,   6,  1,  6),  -1,  owner.rightKey),
      },
      {// normal
        /* 前 */
        new ImageRegion(new IntRect(6,5,  6,1),  owner.leftKey,  -1),                           // ０番目
        new ImageRegion(new IntRect(7,0,  7,2),  owner.leftKey,  -1),
        new ImageRegion(new IntRect(8,1,  8,3),  owner.leftKey,  -1),
        /* 間 */
        new ImageRegion(new IntRect( -1,  2,  -1,  4),  owner.leftKey,  owner.rightKey),
        new ImageRegion(new IntRect( -1,  3,  -1,  5),  owner.leftKey,  owner.rightKey),
        new ImageRegion(new IntRect( -1,  4,  -1,  0),  owner.leftKey,  owner.rightKey),
        /* 後 */
        new ImageRegion(new IntRect(  0,   8,  0,  7),  -1,  owner.rightKey),
        new ImageRegion(new IntRect(  1,   6,  1,  8),  -1,  owner.rightKey),
        /* 後 */
        new ImageRegion(new IntRect(  2,   7,  2,  6),  -1,  owner.rightKey),
      },
      {// Special
      },
      {// Special
      },
      {// complete
        /* 前 */
        new ImageRegion(new IntRect(6,5,  6,1),  owner.leftKey,  -1),                           // ０番目
        new ImageRegion(new IntRect(7,0,  7,2),  owner.leftKey,  -1),
        new ImageRegion(new IntRect(8,1,  8,3),  owner.leftKey,  -1),
        new ImageRegion(new IntRect(9,2,  9,4),  owner.leftKey,  -1),
        new ImageRegion(new IntRect(10,3,  10,5),  owner.leftKey,  -1),
        new ImageRegion(new IntRect(11,4,  11,0),  owner.leftKey,  -1),
        /* 後 */
        new ImageRegion(new IntRect(  0,   11,   0,  7), -1,   owner.rightKey),
        new ImageRegion(new IntRect(  1,    6,   1,  8), -1,   owner.rightKey),
        new ImageRegion(new IntRect(  2,    7,   2,  9), -1,   owner.rightKey),
        new ImageRegion(new IntRect(  3,    8,   3,  10), -1,   owner.rightKey),
        new ImageRegion(new IntRect(  4,    9,   4,  11), -1,   owner.rightKey),
        new ImageRegion(new IntRect(  5,    10,   5,  6), -1,   owner.rightKey),
      },
    };
    // キャラ×ページごとに使う moveTbl の行番号(1始まり)
    int[][] charaPages = { 
        { 12, 1 },
        { 12, 12, 1},
        { 12, 12, 1},
        { 12, 9 },
        { 12, 12, 8 },
        { 12, 12, 12, 12, 7},
      };

    LogUtil.info("Length moveTbl:" + moveTbl.length);
    // charaPages values are 1-based, hence the - 1. charaIndex must be 0 to 5 and currentPage must
    // fall inside that character's row, or the lookup throws. Example: charaIndex 0 at page 0
    // gives 12, which is row 11 with 12 regions; page 1 gives 1, which is row 0 with a single
    // region.
    ImageRegion[] moveTbl2 = moveTbl[
      charaPages[owner.charaIndex][currentPage]  - 1
      ];
    for (int i = 0; i < moveTbl2.length; ++i) {
      IntRect     iR = moveTbl2[i].image;
      // The item rect uses the owner's i-th thumbnail position, so thumbPositions needs at least
      // as many entries as the chosen row has regions, which is up to 12.
      IntRect     tR = new IntRect(owner.thumbPositions[i].x, owner.thumbPositions[i].y,319, 44);
      // Example: region (6,5,6,1) with x equal to leftKey is added with top 5, bottom 1, left
      // leftKey and right 6.
      if( moveTbl2[i].x == owner.leftKey)
        iR.left = owner.leftKey;
      if( moveTbl2[i].y == owner.rightKey)
        iR.right= owner.rightKey;
      owner.selector.addItem(tR.left, tR.top, tR.right, tR.bottom,
            iR.top, iR.bottom, iR.left, iR.right);
    }
    /* 6以下なら一旦最後に移動だと消えるのでFirstから出す */
    int first, last;
    if(moveTbl2.length <= 6)first = 0;
    else first = 6;
    // Rows of six or fewer regions give last 0; longer rows give 6.
    if(moveTbl2.length <= 6)last = first;
    else last = 6;

    /* 画面端 */
    owner.selector.addGroupA( 0, 223,
          54, 156, -1, -1, owner.rightKey,0);
    // Group B at x 746 takes last as its link. For a 12-region row it points at index 6; for a
    // one-region row it points at index 0.
    owner.selector.addGroupB( 746, 223,
          54, 156, -1, -1, last, owner.leftKey);
    owner.selector.resetDefault();
  }
}
