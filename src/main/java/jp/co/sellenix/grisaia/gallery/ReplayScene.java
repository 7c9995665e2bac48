/*
 * Runs the replay gallery as a frame-driven scene. getInstance loads the shared textures, and
 * execute unlocks entries from system save slots, builds pages of seven thumbnails through
 * loadPages, then steps through fade-in, selection and a blink effect before fading out.
 * ReplayThumb taps write selectedIndex and pendingSelect, and onBack writes cancelled; the SELECT
 * phase reads all three each frame. On exit the chosen scene id and movie script go to the parent
 * TitleTask, or it is sent back to the title state, and release then frees the pool, navigator and
 * pager.
 */
package jp.co.sellenix.grisaia.gallery;

import android.graphics.Point;

import jp.co.sellenix.androidlib.BackAction;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.BlendMode;
import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.FocusNavigator;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.grisaia.billing.ResourcePool;
import jp.co.sellenix.grisaia.paging.ToggleItem;

public class ReplayScene extends BaseScene
          implements BackAction
{
  private final boolean locked = false;

  /**
   * Indexed by charaIndex at hand-off; with one entry, charaIndex must stay 0.
   */
  public static final String[] movieScripts = new String[] {
    "scr/scene_replay_movie.psb"
  };

  /**
   * Static, so entries enabled here stay enabled for later ReplayScene instances; nothing in this
   * class disables them.
   */
  private static ToggleItem[] toggles = new ToggleItem[] {
    new ToggleItem(1, false),
    new ToggleItem(2, false),
    new ToggleItem(3, false),
    new ToggleItem(4, false),
    new ToggleItem(5, false),
    new ToggleItem(6, false),
    new ToggleItem(7, false),
  };

  /**
   * One thumb per toggle, rebuilt by each loadPages call after the previous ones are reset.
   */
  private ReplayThumb[] thumbs = null;
  /**
   * Indexed by MenuLayer ordinal; an entry becomes true once its label texture has loaded, so
   * loadPages skips reloading it.
   */
  private boolean[] loaded = null;
  private int charaIndex;
  /**
   * Focus ids of the page arrows, compared with getFocusedIndex in SELECT, so they must differ
   * from cell indices 0 to 6.
   */
  private final int prevKey   = FocusNavigator.GROUP_A_ID;
  private final int nextKey   = FocusNavigator.GROUP_B_ID;
  private Phase phase         = Phase.FADE;
  /**
   * One row per charaIndex; each entry pairs a texture slot with a file under syscg/, and
   * loadPages gives every thumb the texture of the row's first entry.
   */
  private final NamedIndex[][] sprites = new NamedIndex[][] {
    new NamedIndex[] {
      new NamedIndex(MenuLayer.LABEL.ordinal(), "MVM_TN.png"), // label
    },
  };
  /**
   * Screen offset of each of the seven cells on a page, by index within the page; the cursor
   * sprite is moved to the same points.
   */
  final Point[] cellPositions = new Point[] {
    new Point(61, 65),
    new Point(301, 65),
    new Point(541, 65),
    new Point(61, 202),
    new Point(301, 202),
    new Point(541, 202),
    new Point(61, 339),
  };
  /**
   * Source areas in the label texture: the first seven belong to unlocked cells by position, and
   * the eighth is shared by every locked cell.
   */
  private final IntRect[] cellRects =
                  new IntRect[] {
                                  new IntRect(0, 0, 200, 120),
                                  new IntRect(208, 0, 200, 120),
                                  new IntRect(416, 0, 200, 120),
                                  new IntRect(624, 0, 200, 120),
                                  new IntRect(0, 128, 200, 120),
                                  new IntRect(208, 128, 200, 120),
                                  new IntRect(416, 128, 200, 120),
                                  new IntRect(624, 128, 200, 120),
                                };

  /**
   * Set by onBack and checked in SELECT; cleared when fade-in ends, so a back press during fade-in
   * is dropped.
   */
  public boolean cancelled = false;
  /**
   * Entry id of the tapped thumb (1 to 7 for the toggles), later passed on as the scene id.
   */
  int selectedIndex;
  boolean pendingSelect = false;

  ResourcePool resources = null;
  FocusNavigator selector = null;
  CellGridDrawer pager = null;
  TitleTask scenario = null;
  int counter = 0;

  public ReplayScene(BaseScene parent)
  {
    super(parent);

    // When the parent is not a TitleTask, scenario stays null, and execute skips the BGM start,
    // focus restore and hand-off.
    scenario = parent instanceof TitleTask ? (TitleTask)parent : null;
    selector = new FocusNavigator();
  }

  /**
   * Loads each label texture once, rebuilds the thumbs and splits them into pages of seven, 800
   * apart horizontally. Returns false if the scene stops while a texture loads.
   */
  private boolean loadPages(int layer)
  {
    LogUtil.info("charaIndex = " + charaIndex);

    for(NamedIndex set : sprites[charaIndex]) {
      if(loaded[set.index] == false) {
        Texture texture = new Texture();
        texture.release();
        resources.textures[set.index].load("syscg/"+set.label);
        if(waitUntilLoaded(resources.textures[set.index]) == false)
          return false;
        loaded[set.index] = true;
      }
    }
    pager.clear();

    final ToggleItem[] labels = toggles;
    final int l = labels.length;

    if(thumbs != null)
      for(ReplayThumb item : thumbs)
        item.reset();

    thumbs = new ReplayThumb[l];
    NamedIndex set;

    int i;
    LogUtil.info("l = "+labels.length);

    // Cell position comes from i % 7, so i = 8 lands in cell 1 at (301, 65) on the second page.
    for(i = 0, set = null; i < labels.length; ++i) {
      set = sprites[charaIndex][0];
      final int no = i % 7;
      ThumbLayout thumbLayout;
        // Unlocked entries clip their own cell's area; locked ones all clip the last rect.
        if(labels[i].isEnabled()) {
          thumbLayout = new ThumbLayout(cellPositions[no].x, cellPositions[no].y,
                                        cellRects[no].left, cellRects[no].top,
                                               200, 120);
        }else {
          final IntRect cr = cellRects[cellRects.length - 1];
          thumbLayout = new ThumbLayout(cellPositions[no].x, cellPositions[no].y,
                          cr.left, cr.top,
                                            200, 120);
        }
      final int I = i;
      thumbs[i] = new ReplayThumb(this, I, layer, resources.textures[set.index],
                                        labels[i], thumbLayout);
    }

    // Page count rounds up: 7 labels give 1 page, 10 give 2.
    final int maxLine = (l / 7) + (l % 7 != 0 ? 1 : 0);

    LogUtil.info("allPageNum = "+maxLine + "labelNum = "+ l);

    int len = labels.length;
    int allIndex = 0;
    int num = 0;
    int pageIndex = 0;

    // With 10 labels, page 0 takes thumbs 0 to 6 at offset 0; page 1 then sees len 3, so it takes
    // 3 thumbs from index 7 at offset 800.
    for(i = 0; i < maxLine; ++i) {
      if(len < 7) {
        num = len % 7;
      }else {
        num = 7;
      }

      pager.addPage(thumbs, allIndex, num, pageIndex++ * 800);

      allIndex+= 7;
      len-= 7;

      LogUtil.info("len = "+len + ", num = "+num );
    }
    // Activation and scrolling are turned on only after every page is added.
    pager.setCurrentPage(0);
    pager.onIdle();
    pager.setCurrentPageActive(true);
    pager.setScrollable(true);

    return true;
  }

  /**
   * Allocates the pool and loads background, character and label-closed textures in that order.
   * Stops at the first failed load and returns false, and execute then only calls release().
   */
  public boolean getInstance()
  {
    boolean result = false;

    if(resources == null) {
      // The pool is created once; the drawables it holds are indexed by Layer and its textures by
      // MenuLayer, so both MAX values size it.
      resources = new ResourcePool(Layer.MAX.ordinal(), MenuLayer.MAX.ordinal());
    }

    resources.allocate();
    loaded = new boolean[MenuLayer.MAX.ordinal()];
    int i;

    for(i = 0; i < loaded.length; ++i) {
      loaded[i] = false;
    }

    pager = new CellGridDrawer(this);
    // The pager starts inactive and wraps around; loadPages activates it after the pages exist.
    pager.setCurrentPageActive(false);
    pager.setCircular(true);

    if(selector == null)
      selector = new FocusNavigator();

    System.gc();

    final Texture bg  = resources.textures[MenuLayer.BG.ordinal()];
    final Texture chr = resources.textures[MenuLayer.CHARA_SELECT.ordinal()];
    final Texture sel = resources.textures[MenuLayer.LABEL_NOTOPEN.ordinal()];

    bg.load("syscg/EXM_BG.png");
    if(waitUntilLoaded(bg)) {
      chr.load("syscg/EXM_PT00.png");
      if(waitUntilLoaded(chr)) {
        sel.load("syscg/SCN_ON.png");
        if(waitUntilLoaded(sel))
          result = true;
      }
    }

    return result;
  }

  /**
   * Undoes addNode(this) from execute; also called when setup fails.
   */
  public void release()
  {
    if(resources != null) {
      resources.release();
      resources = null;
    }

    if(selector != null) {
      selector.reset();
      selector = null;
    }

    if(pager != null) {
      pager.clear();
      pager = null;
    }

    scenario = null;

    removeNode(this);
  }

  @Override
  protected void execute()
  {
    // Z-orders step down from the scene's layer: background −2, title and thumbs −4, cursor −5,
    // mask −11.
    int zorder = getLayer() - 1;
    int bgZorder = zorder-1;

    int titleZorder    = zorder-3;
    int selectZorder    = zorder-4;
    int maskZorder = zorder-10;

    int writeAlpha;
    boolean endState = false;
    boolean playMovie = false;

    if(getInstance()) {
      final Texture bg  = resources.textures[MenuLayer.BG.ordinal()];
      final Texture chr = resources.textures[MenuLayer.CHARA_SELECT.ordinal()];

      final Sprite bgSpr = resources.drawables[Layer.BG.ordinal()];
      final Sprite maskSpr = resources.drawables[Layer.MASK.ordinal()];
      final Sprite chrSpr = resources.drawables[Layer.TITLE.ordinal()];
      final Sprite selectSpr = resources.drawables[Layer.CURSOL.ordinal()];

      // A full-viewport opaque black mask that FADE lowers to transparent and the exit loop raises
      // again.
      maskSpr.initSize(EngineCore.viewport.getLogicalWidth(),
                      EngineCore.viewport.getLogicalHeight(), maskZorder);
      maskSpr.setOffset(0, 0);
      maskSpr.setAlpha(255);
      maskSpr.setRgb(0, 0, 0);

      maskSpr.setEnabled(true);

      bgSpr.initTexture(bg, bgZorder);
      bgSpr.setOffset(0, 0);
      bgSpr.setFrameSize(bg.getWidth(), bg.getHeight());
      bgSpr.setAlpha(255);
      bgSpr.setEnabled(true);

      chrSpr.initTexture(chr, titleZorder);
      chrSpr.setOffset(0, 2);
      chrSpr.setClip(130, 150, 360, 48);
      chrSpr.setAlpha(255);
      chrSpr.setEnabled(true);

      // Same 200×120 size as a cell, added over it at alpha 96, and hidden until a cell gets
      // focus.
      selectSpr.initSize(200, 120, selectZorder);
      selectSpr.setBlendMode(BlendMode.Add);
      selectSpr.setRgb(255, 255, 255);
      selectSpr.setAlpha(96);
      selectSpr.setEnabled(false);

      boolean debug = EngineCore.debugMode;

      int i;
      // unlock the entries whose system flag is set
      final int[] switches = new int[] {
        612, 613, 614, 615, 616, 617, 618
      };
      // switches[i] unlocks toggles[i], so switches must never be longer than toggles.
      for(i = 0; i < switches.length; ++i)
        if(SysSaveData.getInstance().slots[switches[i]] != 0)
          toggles[i].enable();

      // Thumbs are built on the title z-order and become hidden or shown by their toggle state.
      loadPages(titleZorder);

      addNode(this);

      int counter = 0;
      boolean fadeEnd;
      // Durations in milliseconds are converted to frame counts, since each loop pass is one
      // yieldNode frame.
      final int timeFadeto   = EngineCore.toFrameCount(1000);
      final int timeSelect   = EngineCore.toFrameCount(400);
      final int timeBlinkAll = EngineCore.toFrameCount(150);
      // The cursor is lit for the first half of each blink cycle.
      final int timeBlink    = timeBlinkAll / 2;
      int timeFocusPage = 0;

      selector.setFocusedId(-1);
      selector.setDefaultIndex(0);

      // Restores the focus index that the previous visit saved into scenario.flag on exit.
      if(scenario != null) {
        selector.setDefaultIndex(scenario.flag);
      }

      phase = Phase.FADE;

      if(EngineCore.soundManager.canPlayBgm() == false) {
        if(scenario != null)
          EngineCore.soundManager.playBgm("bgm/bgm32.ogg");
      }

      while(canContinue() && endState == false) {
        switch(phase) {
        case FADE:
          // Alpha falls linearly: if timeFadeto were 60, counter 30 gives 255 − 127 = 128.
          writeAlpha = 255 - (counter * 255 / timeFadeto);
          maskSpr.setAlpha(writeAlpha);
          // The switch comes one frame after alpha reaches 0, at counter = timeFadeto + 1.
          if(counter > timeFadeto) {
            phase = Phase.SELECT;
            counter = 0;
            maskSpr.setEnabled(false);
            cancelled = false;
          }
          break;

        case SELECT:
          pager.update(selector);
          int elementIndex = selector.getFocusedIndex();
          // With no focus, a back key or back press ends the loop; otherwise both arrow glows are
          // hidden.
          if(elementIndex == -1) {
            if(selector.isSecondaryKeyDown() || cancelled){
              EngineCore.soundManager.playCancelSe();
              endState = true;
            } else {
              pager.setLeftGlowVisible(false);
              pager.setRightGlowVisible(false);
            }
          }
          else {
            if(selector.isSecondaryKeyDown() || cancelled) {
              EngineCore.soundManager.playCancelSe();
              endState = true;
            }
            else if(pager.isAnimating() == false) {
              pager.setLeftGlowVisible(false);
              pager.setRightGlowVisible(false);

              // Focus on the left arrow lights its glow; once selector.isFocused() is true, the
              // pager scrolls back unless on the first page, and focus is cleared so each
              // activation scrolls only once.
              if(elementIndex == prevKey) {
                pager.setLeftGlowVisible(true);
                selectSpr.setEnabled(false);

                if(selector.isFocused()) {
                  if(pager.isFirstPage()) {
                    pager.setLeftGlowVisible(false);
                  }

                  if(pager.isAnimating() == false &&
                     pager.isFirstPage() == false) {
                    pager.scrollPrev(true);
                  }

                  selector.setFocusedId(-1);
                  selector.setDefaultIndex(0);
                }
              }else if(elementIndex == nextKey) {
                pager.setRightGlowVisible(true);

                if(selector.isFocused()) {
                  if(pager.isLastPage())
                    pager.setRightGlowVisible(false);

                  if(pager.isAnimating() == false &&
                     pager.isLastPage() == false) {
                    pager.scrollNext(true);
                  }

                  selector.setFocusedId(-1);
                  selector.setDefaultIndex(0);
                }
              } else {
                // Focus on a cell moves the cursor onto that cell's position.
                if(elementIndex >= 0 && elementIndex < 7) {
                  selectSpr.setOffset(cellPositions[elementIndex].x, cellPositions[elementIndex].y);
                  selectSpr.setEnabled(true);
                }
              }
            }
          }

          // A tap stays pending until selectedIndex is nonzero; the toggle ids 1 to 7 always pass
          // this test.
          if(pendingSelect) {
            if(selectedIndex != 0) {
              pendingSelect = false;
              phase = Phase.EFFECT;
              selectSpr.setOffset(cellPositions[elementIndex].x, cellPositions[elementIndex].y);
              selectSpr.setEnabled(true);
            }
          }

          // The cursor is hidden while pages slide, since it tracks cell positions, not page
          // content.
          if(pager.isAnimating())
            selectSpr.setEnabled(false);
          break;
        case EFFECT:
          if(timeFocusPage < timeSelect) {
            // If timeBlinkAll were 9, timeBlink is 4: frames 0 to 3 show the cursor and 4 to 8
            // hide it, repeating until timeSelect frames pass and the movie is chosen.
            selectSpr.setEnabled(timeFocusPage % timeBlinkAll < timeBlink);
            ++timeFocusPage;
          } else {
            selectSpr.setEnabled(false);
            timeFocusPage = 0;
            playMovie = true;
            endState = true;
          }
          break;
        }
        // Wraps the counter instead of letting it overflow.
        if(++counter >= Integer.MAX_VALUE)
          counter = 0;

        yieldNode();

        // An external stop ends the loop like a cancel, leaving playMovie false unless EFFECT
        // already finished.
        if(shouldStop())
          endState = true;
      }


      if(playMovie) {
        EngineCore.soundManager.setBgmVolume(1000);
      }

      counter = 0;

      fadeEnd = false;
      maskSpr.setAlpha(0);
      maskSpr.setEnabled(true);
      // Reverse fade: if timeFadeto were 60, counter 30 gives alpha 127; the final frame pins 255
      // because counter × 255 / timeFadeto then exceeds it.
      while(canContinue() && fadeEnd == false) {
        maskSpr.setAlpha(counter * 255 / timeFadeto);

        if(counter > timeFadeto) {
          maskSpr.setAlpha(255);
          fadeEnd = true;
        }

        if(++counter >= Integer.MAX_VALUE)
          counter = 0;

        yieldNode();

        if(shouldStop())
          fadeEnd = true;
      }

      // Saves the focus so the next visit's setDefaultIndex can restore it.
      if(scenario != null)
        scenario.flag = selector.resetFocus();
      pager.clear();

      if(scenario != null) {
        // A finished selection routes the parent to the ADV state with the movie script and chosen
        // scene id; otherwise it returns to the title with its script path reset.
        if(playMovie) {
          scenario.setState(TaskState.WAIT_ADV);
          scenario.setFromMode(TaskState.WAIT_MOVIEMMODE);
          scenario.setScriptPath(movieScripts[charaIndex]);
          scenario.setSceneId(selectedIndex);
          LogUtil.info("chara = "+charaIndex+
                       ", select = " + selectedIndex+", startScript="+movieScripts[charaIndex]);
        }
        else {
          scenario.setState(TaskState.TITLE);
          scenario.setFromMode(TaskState.TITLE);
          scenario.resetScriptPath();
        }
      }
      // Thumbs are reset before release so no sprite outlives the pool.
      if(thumbs != null)
      for(ReplayThumb  item : thumbs) {
        if(item != null) {
          item.reset();
        }
      }
      release();
    }else {
      release();
    }
  }

  @Override
  public void onBack() {
    cancelled = true;
  }
}
