/*
 * Drives the configuration screen as a cooperative task. execute registers the task for
 * back-button callbacks, then runTask loads two textures, builds the sprites and creates five page
 * objects. It then steps a state machine that loads a page, fades it in, waits for touch or keypad
 * input, and then switches page, shows a reset confirmation posted to the Android UI thread, or
 * fades out. Every wait loop calls yieldNode, so the task gives up its turn each frame; every wait
 * except the final polling loop in runTask also re-checks canContinue. Keypad cursor state lives
 * in two public static flags shared by every instance.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import java.util.Objects;

import jp.co.sellenix.advsys.advconfig.TaskBase;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.BackAction;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.input.event.InputEvent;
import jp.co.sellenix.androidlib.input.event.TouchPosition;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LinearScroller;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.androidlib.util.ScrollConfig;

/**
* ゲーム中の着色が設定出来る画面を構成する
*
*/
public class TaskConfig extends TaskBase implements BackAction {
  /**
   * Set by onBack or by keypad code 2, and read at the end of each waitForInput iteration.
   * waitForInput clears it on entry and on every frame in which the current page reports
   * isRunning, so a back press made while the page is busy is dropped.
   */
  private boolean finishRequested = false; 	///<戻るボタンがタッチされたかどうか

  /**
   * Last value passed to setAlpha, in 0..255; waitForInput reads it back to derive the alpha of
   * the gauge board.
   */
  private int alpha=0;								///<現在のアルファ
  /**
   * Ceiling for the black overlay: setAlpha maps 0..255 onto 0..maxAlpha.
   */
  private final int maxAlpha;						///<最大アルファ

  private Texture barTexture = null;					///<バー用テクスチャ
  private Texture coverTexture = null;					///<黒カバー用テクスチャ
  private Sprite coverSprite=null;						///<黒カバーのSprite
  /**
   * Index 0 is the board under the colour gauge, tinted with the saved colour and scaled by
   * settings.alphaLevel; index 1 is a white strip. switchPage leaves both opaque after moving to
   * page 0 or 1 and transparent after moving to any other page.
   */
  private Sprite[] buttonSprites = new Sprite[2];					///<ゲージ背面の矩形
  private Sprite[] menuSprites = null;					///<メニュー用Sprite
  private Sprite titleSprite = null;
  private Sprite subtitleSprite = null;
  private Sprite extraSprite = null;
  private FontPreview gauge = null;
  /**
   * Index into pages, cursorXs and cursorYs. Keypad navigation wraps it within 0..4, while touch
   * selection only reaches 0..3.
   */
  private int currentPage = 0;   	///<(0〜4)の値。現在の表示対象ページ
  private int initialPage = currentPage;	///<初期ページ

  private TaskPageBase [] pages    = null;
  private TaskPageBase	prevPage = null;	///<現在のページ
  private TaskPageBase	nextPage = null;	///<次に表示されるページ

  /**
   * Passed to the page constructors in runTask, so changes made after the pages are built do not
   * reach them.
   */
  private TextScope 	startMode  = TextScope.ALL;
  private AudioScope 	textMode   = AudioScope.ALL;
  private FileSelectScope imageMode  = FileSelectScope.ALL;

  boolean visible = true;
  private String savedName = "";
  private String savedPath = "";
  private float dimRatio = 0.7f;///< 薄暗くするときの画面のalpha倍率
  /**
   * Drives the blinking of the keypad cursor in updateFade; it is reset with start(0, 0, 0) in
   * initSprites and whenever cursor mode is cancelled.
   */
  private LinearScroller fader = new LinearScroller(Objects.requireNonNull(ScrollConfig.instance));///<選択矢印点滅用のLinear変化フェード
  /**
   * Keypad cursor position for each of the five entries, indexed by currentPage. Entry 4 sits at
   * (57, 323), the same place as subtitleSprite and next to the reset rectangle tested in
   * waitForInput.
   */
  protected final int[] cursorXs = {   43,  43  , 43 , 43 , 57 };
  protected final int[] cursorYs = {   41, 109, 177, 245, 323 };
  protected Sprite[] optionSprites = null;
  private Sprite overlaySprite = null;
  private boolean isOverlay = false;

  /**
   * Saved settings footer. It supplies the gauge tint (skipState, stateA, stateB) and alphaLevel,
   * and waitConfirmInit resets and applies it.
   */
  private SaveData settings = SysSaveData.getInstance().footer;

  // AndroidのUIスレッドに処理を委譲するときの状態変数
  volatile boolean	postWaiting	= false;		///< 非同期処理の終了待ち
  /**
   * Handshake with the posted ConfirmDialog: waitConfirmInit sets postWaiting and clears
   * postSucceeded, then polls until postWaiting turns false. Being volatile, writes made on the UI
   * thread are seen by this task. Nothing in this class clears postWaiting.
   */
  volatile boolean	postSucceeded	= false;		///< 戻り値
  
  public TaskConfig(BaseScene baseScene)
  {
    super(baseScene);

    maxAlpha = 160;
  }

  /**
   * Records the value and, when an overlay exists, scales it to the overlay limit: a = 255 gives
   * 160, and a = 128 gives 160 * 128 / 255 = 80.
   */
  private void setAlpha(int a)
  {
    if (overlaySprite != null)
    {
      overlaySprite.setAlpha((int)(maxAlpha * (float)a / 255.0f));
    }
    alpha = a;
  }

  /** 表示するページの切り替えに伴うリソースの読み込みを行う。 */
  private boolean loadPage(TaskPageBase nextPage)
  {
    // Returns true only after the page's load succeeds while the task may still run. A null page,
    // a stop request or a halted task returns false, which ends the state machine in runTask.
    if (nextPage == null)
    {
      LogUtil.error(
          "TaskConfig::runLoadResource() 次に表示すべきページがnullです");
    }
    else
    {
      // A page still active from an earlier visit is stopped and awaited first, so load does not
      // run on a live page.
      if (nextPage.isActive())
      {
        nextPage.stop();
        while (canContinue() && nextPage.isActive())
        {
          yieldNode();
        }
      }

      if (!shouldStop())
      {
        // 次に表示する予定のページに非同期ロードを命令する。
        while (canContinue() && !nextPage.load())
        {
          yieldNode();
        }
        return canContinue();
      }
    }
    return false;
  }

  /** 遷移する先のPageが別PageとのOverlay関係かどうかを返す */
  private boolean isNextOverlayPage()
  {
    // True when the target is page 0 or 1. switchPage keeps the buttons opaque after moving to
    // these pages.
    return
	(nextPage instanceof MessageWindowConfigItem || nextPage instanceof AutoConfigPage);
  }
  /** 遷移元のPageが別PageとのOverlay関係かどうかを返す */
  private boolean isPrevOverlayPage()
  {
    return
	(prevPage instanceof MessageWindowConfigItem || prevPage instanceof AutoConfigPage);
  }
  /** Pageの移り変わり時にAlpha値によるフェードアウト・フェードインが必要かを返す */
  private boolean isTransitionBlocked()
  {
    // Overlay関係かどうかを判定
    if (
    	    (prevPage instanceof MessageWindowConfigItem && nextPage instanceof AutoConfigPage)
    	 || (prevPage instanceof AutoConfigPage && nextPage instanceof MessageWindowConfigItem)
    	 || (prevPage instanceof VolumeConfigItem && nextPage instanceof VibrationConfigItem)
    	 || (prevPage instanceof VibrationConfigItem && nextPage instanceof VolumeConfigItem)
    	 || (prevPage instanceof DefaultConfigPage && nextPage instanceof VibrationConfigItem)
    	 || (prevPage instanceof VibrationConfigItem && nextPage instanceof DefaultConfigPage)
    	 )
      return false;
    // Reached for every pair not listed. For example, moving from 0 to 1 returns false, so
    // switchPage leaves the buttons alone during the fade and sets them to 255 afterwards. Moving
    // from 0 to 2 returns true, and the buttons fade out with the old page.
    return true;
  }

  /** 現在の画面から次画面に遷移するためのスクリーン切り替え演出を実行する。
     predicate : スクリーン切り替え演出開始
                     true　次に表示する予定のpageをフェードで透明→不透明へ
                     false　古いpageを透明方向へフェードさせる
    */
  private boolean switchPage(boolean predicate)
  {
    // The first call (predicate true) fades the new page and the black overlay in linearly over
    // toFrameCount(200) frames. Later calls crossfade the old and new pages on quarter sine and
    // cosine curves over toFrameCount(150) frames. On completion the old page is stopped and
    // nextPage becomes prevPage, so from then on prevPage names the page on screen.
    if (nextPage == null)
    {
      LogUtil.error(
          "TaskConfig::runChangeScreen() 次に表示すべきページがnullです");
      return false;
    }
    else
    {
      boolean overlayPrevious = isNextOverlayPage();	// Overlay関係かを判定

      // False only for the sibling pairs listed in isTransitionBlocked; in that case the loop does
      // not touch the buttons.
      boolean enableDraw = isTransitionBlocked();

      // 遷移する設定メニューの表示切り替えの演出
      int totalFrames = EngineCore.toFrameCount(predicate ? 200 : 150);
      for (int frame = 0; canContinue() && frame <= totalFrames; ++frame)
      {
        yieldNode();

        //　さきの設定オプション表示, 古い設定オプション非表示
        int ratio = frame * 255 / totalFrames;
        int alphaCurr;
        int alphaOld;

        // In the curved branch both values are about 180 at mid-transition (sin and cos of pi/4,
        // times 255). Their sum stays above 255, so neither page dips far while they swap.
        if (predicate)
        {
          alphaCurr = ratio;
          alphaOld  = 255 - ratio;
        }
        else
        {
          // текущая, фактически отображаемая страница
          alphaCurr = (int)(Math.sin(Math.PI / 2 * frame / totalFrames) * 255.0);
          // предыдущая, исчезающая страница
          alphaOld  = (int)(Math.cos(Math.PI / 2 * frame / totalFrames) * 255.0);
        }
    
        // 演出の開始。次に表示する設定オプションをフェードさせる
         if (predicate)
         {
           int a = alphaCurr;
           if (a == 0)
           {
             setAlpha(a);
           }
           else
           {
             setAlpha(a);
           }
         }
          // 前画面のフェード非表示
          if (prevPage != null && !predicate)
          {
        	  // Only later switches fade the old page; on the first switch prevPage is null,
        	  // because runTask clears it.
        	  prevPage.setMode(alphaOld);
          }
          nextPage.setMode(alphaCurr);

        // ボタンのフェード アクティブ時のみ
        if (enableDraw)
        {
          // When moving to page 0 or 1 the buttons follow the incoming curve and fade in;
          // otherwise they follow the outgoing curve and fade out.
          if (overlayPrevious)
          {
            alphaOld = alphaCurr;
          }
          // The board alpha is scaled by alphaLevel: alphaOld 255 with alphaLevel 128 gives 128.
          buttonSprites[0].setAlpha(alphaOld * settings.alphaLevel / 255);
          buttonSprites[1].setAlpha(alphaOld);
          if (gauge != null)
            gauge.setAlpha(alphaOld);
        }

        LogUtil.debug("Change Config Screen a = " + alphaCurr);
      }

      //　さきの設定オプション表示, 古い設定オプション非表示
      int alphaTemp = (isNextOverlayPage() ? 255 : 0);

      // 演出の開始。着色ゲージの表示フェード
      buttonSprites[0].setAlpha(alphaTemp * settings.alphaLevel / 255);
      // These values are applied whether or not the loop faded the buttons, so each switch ends
      // with the buttons fully shown for page 0 or 1 and hidden otherwise.
      buttonSprites[1].setAlpha(alphaTemp);
      if (gauge != null)
        gauge.setAlpha(alphaTemp);

      yieldNode();
      if (nextPage != null)
        nextPage.setMode(255);

      // The final values are forced here because the loop exits early when canContinue fails,
      // which would leave partial alphas.
      if (prevPage != null)
    	  prevPage.setMode(0);

      setAlpha(255);
      if (prevPage != null)
      {
        // The outgoing page is stopped here; runTask starts the new one after this method returns.
        prevPage.stop();
      }
      prevPage = nextPage;
      nextPage = null;
    }
    return canContinue();
  }

  /**
   * Runs the whole screen lifetime inside execute. isNotLoaded is true while the machine should
   * keep going: loadPage and switchPage return canContinue, and Finish sets it to false after
   * fadeOut. After the loop, every page and the gauge are stopped and polled until none is active,
   * so the releaseResources call in execute does not unload a page that is still active.
   */
  private void runTask()
  {
    boolean predicate = true;

    if (initSprites())
    {
      // The gauge and the pages sit at base - 5; the title and subtitle buffers sit at base - 6.
      int base   = getLayer();
      int layer  = base-5;
      int layer2 = layer-1;

      //画面下部に乗るグラフィカルゲージを構築
      gauge = new FontPreview(this, 56, 391, 688, 57);

      gauge.setLayer(base - 5);
      gauge.start();

      // This order fixes the indices used everywhere: 0 MessageWindowConfigItem, 1 AutoConfigPage,
      // 2 VolumeConfigItem, 3 VibrationConfigItem, 4 DefaultConfigPage. cursorXs, cursorYs and the
      // touch rows follow the same order.
      pages = new TaskPageBase[5];
      pages[0] = new MessageWindowConfigItem(this, startMode, imageMode, barTexture, coverSprite);
      pages[1] = new AutoConfigPage(this, barTexture, coverSprite);
      pages[2] 
               = new VolumeConfigItem(this, textMode, barTexture, coverSprite);
      pages[3] = new VibrationConfigItem(this, barTexture, coverSprite);
      pages[4] = new DefaultConfigPage(this, barTexture, coverSprite);
      // Layer Depth
      for (int i = 0; i < pages.length; ++i)
      {
        pages[i].setLayer(layer);
        pages[i].reset();
      }
      titleSprite.setBufferSize(layer2);

      subtitleSprite.setBufferSize(layer2);
      // 毎ループ状態を確認する方式でボタン応答を取得
      finishRequested = false;

      // The static cursor flags are shared by every instance, so they are reset here instead of
      // keeping values left over from a previous run.
      confirmPending = false;
      focusActive = false;
      LogUtil.error("ck1");

      prevPage = null;
      // 初期ページを設定
      currentPage = 0;
      nextPage = pages[currentPage];

      // LoadResource moves to ChangeScreen on success, and ChangeScreen moves to WaitInput.
      // WaitInput moves to Finish on -1 and to WaitConfirmInit on 99; the dialog then returns to
      // WaitInput. Any other result goes to a page switch.
      ConfigState state = ConfigState.LoadResource;
      boolean isNotLoaded = true;
      while (canContinue() && isNotLoaded)
      {
        switch (state)
        {
          case LoadResource:
          {
            isNotLoaded = loadPage(nextPage);
            if (isNotLoaded)
              state = ConfigState.ChangeScreen;
            break;
          }
          case ChangeScreen:
          {
            isNotLoaded = switchPage(predicate);
            // After a successful switch, prevPage is the newly shown page. It is started only if
            // not already active, since a revisited page that skipped LoadResource may still be
            // running.
            if (isNotLoaded && prevPage != null && !prevPage.isActive())
            {
              prevPage.start();
            }
            state = ConfigState.WaitInput;
            // Only the very first switch uses the linear fade with the black overlay.
            predicate = false;
            break;
          }
          case WaitInput:
          {
            // A negative value means quit: sounds are paused and the screen fades out. 99 means
            // the reset entry.
            int next = waitForInput();
            if (next < 0)
            {
              EngineCore.soundManager.pauseAll();
              state = ConfigState.Finish;
            }
            else if (next == 99)
            {
              state = ConfigState.WaitConfirmInit;
            }
            else
            {
              currentPage = next;
              nextPage = pages[currentPage];
              // A page whose load reports ready skips LoadResource and its stop-and-wait step;
              // otherwise LoadResource keeps polling load.
              state = nextPage.load() ? ConfigState.ChangeScreen
                                       : ConfigState.LoadResource;
            }
            break;
          }
          case WaitConfirmInit:
          {
            waitConfirmInit();
            state = ConfigState.WaitInput;
            break;
          }
          case Finish:
          {
            fadeOut();
            isNotLoaded = false;
            break;
          }
          default:
          {
            isNotLoaded = false;
          }
        }
      }

      // 設定オプションの表示・読み込みが完了するのを待つ
      gauge.stop();
      if (pages != null)
      {
    	  for (int i = 0, l = pages.length; i < l; ++i)
    	  {
    	    if (pages[i] != null)
    	    {
    	      pages[i].stop();
    	    }
    	  }
      }
      // Waits, without checking canContinue, until the gauge and every page report inactive.
      for (boolean polling = true; polling;)
      {
        polling  = false;
        polling |= gauge.isActive();
        if (pages != null)
        {
          for (int i = 0, l = pages.length; i < l; ++i)
          {
            if (pages[i] != null)
            {
              polling |= pages[i].isActive();
            }
          }
        }
        if (!polling)
        {
          break;
        }
        yieldNode();
      }
    }
  }

  /**
   * Returns false without building sprites when either texture fails to become ready; runTask then
   * skips everything. releaseResources runs first, so a repeated call does not keep the previous
   * textures or sprites.
   */
  private boolean initSprites()
  {
    // 再読み込み前の前準備として全リソースの解放を行う
    releaseResources();

    // リソースの読込を開始
    barTexture  = new Texture();
    coverTexture  = new Texture();
    barTexture.load("sys/cg/config/tex_bar.png");
    coverTexture.load("sys/cg/config/tex_blackcover.png");


    // Textures load asynchronously, so the task yields each frame until a texture is ready or the
    // task must stop.
    while (canContinue() && !barTexture.isReady())
    {
      yieldNode();
    }
    while (canContinue() && !coverTexture.isReady())
    {
      yieldNode();
    }

    // リソースの読込を完了
    if (!barTexture.isReady())
    {
      LogUtil.error("tex_bar.png\u304c\u8aad\u3081\u307e\u305b\u3093\u3067\u3057\u305f");
    }
    else if (!coverTexture.isReady())
    {
      LogUtil.error("tex_blackcover.png\u304c\u8aad\u3081\u307e\u305b\u3093\u3067\u3057\u305f");
    }
    else
    {
      int base  = getLayer();
      coverSprite = new Sprite();
      // Each sprite built here starts at alpha 0. coverSprite shows the 714 x 358 black panel at
      // (43, 32).
      coverSprite.initTexture(coverTexture, base);
      coverSprite.setClip(0, 0, 714, 358);
      coverSprite.setOffset(43, 32);
      coverSprite.setAlpha(0);
      coverSprite.setEnabled(true);

      menuSprites = new Sprite[ 3 ];

      for ( int i = 0 ; i < menuSprites.length ; i++ )
        menuSprites[ i ] = new Sprite ();

        // タイトル
      titleSprite = menuSprites[ 0 ];
      // Title and subtitle are held in menuSprites, so releaseResources closes them through that
      // array.
      titleSprite.initTexture(barTexture, getLayer());
      titleSprite.setOffset(43, 41);
      titleSprite.setClip(264, 69, 237, 71);
      titleSprite.setAlpha(0);
      titleSprite.setEnabled(true);

      subtitleSprite = menuSprites[1];
      subtitleSprite.initTexture(barTexture, getLayer());
      subtitleSprite.setOffset(57, 323);
      subtitleSprite.setClip(289, 0, 193, 57);
      subtitleSprite.setAlpha(0);
      subtitleSprite.setEnabled(true);

      // Rows of the cover texture for the two button strips: y 360 for the board and y 420 for the
      // white strip, each 59 pixels high and both drawn at (43, 390). The board gets layer base
      // and the strip gets base - 1.
      int[] y1 = new int[] { 360 , 419+1 };
      // 設定ボタンの背面の矩形
      for ( int i = 0 ; i < 2 ; i++ )
      {
        Sprite p = new Sprite ();
        buttonSprites[ i ] = p;

        p.initTexture(coverTexture, base-i );

        p.setOffset(43, 390);
        p.setClip(0, y1[ i ], 714, 59);
        if ( i == 0 )
          // 着色ゲージを載せる板
          p.setRgb( settings.skipState, settings.stateA, settings.stateB );
        else
          p.setRgb( 255, 255, 255 );

        // 切り替え演出でフェードインさせるため透明から開始
        p.setAlpha(0);
        p.setEnabled( true );
      }

      setAlpha(0);

      // The cursor highlight sprites reuse the title and subtitle clips: index 0 marks entries 0
      // to 3 and index 1 marks entry 4. They stay disabled until keypad navigation enables them.
      int[][] opt = new int[][] {
          {     264, 69, 237, 71 },
          {         289, 0, 193, 57 },
      };

      optionSprites = new Sprite[  opt.length ];

      for ( int i = 0 ; i <   optionSprites.length ; ++ i ) {

        optionSprites[ i ] = new Sprite ();
        optionSprites[ i ].initTexture(barTexture, base-10);
        optionSprites[ i ].setClip( opt[ i ][ 0 ], opt[ i ][ 1 ], opt[ i ][ 2 ], opt[ i ][ 3 ] );
        optionSprites[ i ].setAlpha( 0 );
        optionSprites[ i ].setEnabled( false );
      }

      fader.start(0, 0, 0);
      // 影(真っ黒) Alpha:maxAlpha
      if (isOverlay)
      {
        // Created only if setOverlayEnabled(true) was called before execute. It covers the full
        // logical viewport, and its alpha follows setAlpha.
        overlaySprite = new Sprite();
        overlaySprite.initSize(
            EngineCore.viewport.getLogicalWidth(),
            EngineCore.viewport.getLogicalHeight(), base);
        overlaySprite.setRgb(0, 0, 0);
        overlaySprite.setOffset(0, 0);
        overlaySprite.setAlpha(0);
        overlaySprite.setEnabled(true);
  	  }

      return canContinue();
    }
    return false;
  }

  /**  終了時のスクリーン切り替え演出。現在のページとボタンを透明へフェードさせる。
    */
  private boolean fadeOut()
  {
    // カーソルの表示・タップ反応をすべて排除
    if (!isPrevOverlayPage())
    {
      // The buttons and gauge are disabled only when the current page is neither 0 nor 1; in every
      // case the loop below fades them out.
      buttonSprites[0].setEnabled(false);
      buttonSprites[1].setEnabled(false);
      if (gauge != null)
      {
        gauge.setActive(false);
      }
    }
    if( optionSprites != null )
    {
      for ( int i = 0 ; i < optionSprites.length ; ++i ) {
        if ( optionSprites[ i ] != null ) {
          optionSprites[ i ].setEnabled( false );
        }
      }
    }

    // 演出の開始。古い設定オプションをフェードさせる
    int totalFrames = EngineCore.toFrameCount(250);
    // Linear fade over toFrameCount(250) frames. With 15 frames, frame 5 gives 255 - 255 * 5 / 15
    // = 170, and the last frame gives 0.
    for (int frame = 0; canContinue() && frame <= totalFrames; ++frame)
    {
      yieldNode();

      int alphaOld = 255 - 255 * frame / totalFrames;

      setAlpha(alphaOld);

      if (prevPage != null)
      {
          prevPage.setMode(alphaOld);
      }
      buttonSprites[0].setAlpha(alphaOld * settings.alphaLevel / 255);
      buttonSprites[1].setAlpha(alphaOld);
      if (gauge != null)
        gauge.setAlpha( alphaOld );

      LogUtil.debug("Change Config Screen a = "+ alphaOld);
    }

    return canContinue();
  }

  /** リソースの解放。不完全な状態で保持されたリソースも含めて解放する */
  private void releaseResources()
  {
    // Every field is checked for null and set to null, so a call before initialization, or a
    // second call in a row, does nothing. initSprites calls it before loading and execute calls it
    // after runTask.
    this.gauge = null;
    if (pages != null)
    {
      for (int i = 0, end = pages.length; i < end; ++i)
      {
        if (pages[i] != null)
        {
          pages[i].unload();
          pages[i] = null;
        }
      }
      pages = null;
    }
    prevPage = null;
    if (coverSprite != null)
    {
      coverSprite.close();
    }
    coverSprite = null;
    for ( int i = 0 ; i < buttonSprites.length ; i++ )
    {
      if ( buttonSprites[ i ] != null )
      {
        buttonSprites[ i ].close();
      }
      buttonSprites[ i ] = null;
    }
    nextPage = null;

    titleSprite = null;
    subtitleSprite = null;
    extraSprite = null;

    if ( menuSprites != null )
    {
      for ( int i = 0, end = menuSprites.length ; i < end ; ++i )
      {
        if ( menuSprites[ i ] != null )
        {
          menuSprites[ i ].close();
        }
        menuSprites[ i ] = null;
      }
      menuSprites = null;
    }

    if ( optionSprites != null )
    {
      for ( int i = 0 ; i < optionSprites.length ; ++ i ) {
        if ( optionSprites[ i ] != null )
        {
          optionSprites[ i ].close();
        }
        optionSprites[ i ] = null;
      }
    }
    if ( overlaySprite != null )
    {
      overlaySprite.close();
      overlaySprite = null;
    }

    if ( barTexture != null )
      barTexture.release();
    barTexture = null;
    if ( coverTexture != null )
      coverTexture.release();
    coverTexture = null;
  }

  private int getAlpha()
  {
    return alpha;
  }

  /** 入力を待ち、次のページ番号(確認は99、終了は-1)を返す */
  private int waitForInput()
  {
	  // Returns the next page index, 99 for the reset entry or -1 to quit, polling input once per
	  // yielded frame. Touch is handled first: four rows at x 45..270 select pages 0 to 3, and a
	  // rectangle at x 59..248, y 325..378 selects 99. After that, keypad codes are read from
	  // EngineCore.renderState: the first change enters cursor mode, then 128 and 64 move the
	  // cursor with wraparound, 1 confirms and 512 cancels.
	  if (prevPage == null)
	  {
	    LogUtil.error("TaskConfig::runWaitInput() 表示対象のページ(m_pageCurr)がnullです");
	    return -1;
	  }

	  TaskPageBase page = prevPage;
	  int result = -1;

	  finishRequested = false;

	  int count = 0;
	    for (;;)
	    {
	      if (!canContinue())
	      {
	        result = -1;
	        break;
	      }
	      yieldNode();

	      // Every third frame while page 0 is shown, the gauge board is recoloured from the saved
	      // colour values, and its alpha is rescaled from getAlpha and alphaLevel.
	      if (buttonSprites[0] != null && count == 0)
	      {
	    	  if (page instanceof MessageWindowConfigItem)
	    	  {    		
	    		  int a = getAlpha();
	    		  a = (a * settings.alphaLevel / 255);

	    		  int[] col = {settings.skipState, settings.stateA, settings.stateB};

    	          buttonSprites[0].setColor( col[0], col[1], col[2], a );
	    	  }
	      }
	      count = (count + 1) % 3;

	      // While the page handles input itself, touch and keypad handling here are skipped and
	      // back requests are cleared.
	      if ( page.isRunning() ) {
	    	  finishRequested = false;	// ページ側の処理にフォーカスを当てる
	      }
	      else {

	        // タッチされた位置に応じたページへ切り替える。
	        InputEvent evt = EngineCore.sceneManager.getState();
	        if (evt.active) {
	          resetFocus();
	        }
	        TouchPosition pos = evt.position;
	        if (pos.valid)
	        {
	          int x = (int)pos.x;
	          int y = (int)pos.y;
	          {
	        	  // Row tops, each row 67 pixels high. A touch at (100, 150) falls in row 1
	        	  // (112..179) and returns 1, unless page 1 is already current.
	        	  int[] h = { 30, 30+ 82 , 180, 248 };
	        	  result = -1;
	        	  for (int i = 0; i < h.length; i++)
	        	    if ((45+0) <= x && x <= (270-0) && h[i] <= y && y <= (h[i] + 67))
	        	    { resetFocus(); result =	i; break; }
	          }
	          // Touching the current page's row neither switches nor breaks. The reset rectangle
	          // is tested only when no new row was hit, and its y range lies below every row.
	          if ( result >= 0 && result != currentPage)
	          {
	            EngineCore.soundManager.playCursorSe();
	            resetFocus();
	            break;
	          }
	          else if (59 <= x && x <= (248) && 325 <= y && y <= (325+53))
	          {
	            EngineCore.soundManager.playEnterSe();
	            resetFocus();
	            result = 99;
	            break;
	          }

	        }
	        KeyPadInputManager bs = EngineCore.renderState;
	        if ( bs != null )
	        {
	          // Code 2 requests quit, the same as onBack.
	          if ( bs.isJustPressed(2) )
	          {
	            finishRequested = true;
	          }
	         if ( !confirmPending )
	         {
	           // The first keypad change while not in cursor mode only enters that mode: the
	           // cursor for the current entry is shown and blinking starts, without moving.
	           if ( bs.isChanged() )
	           {
	             EngineCore.soundManager.playCursorSe();
                 bs.update();
	             confirmPending = true;
	             focusActive = true;
	             optionSprites[ currentPage == 4 ? 1 : 0 ].setEnabled( true );
	             optionSprites[ currentPage == 4 ? 1 : 0 ].setOffset( cursorXs[ currentPage ], cursorYs[ currentPage ] );
	             updateFade();
                 LogUtil.error("ck10");
	           }
	         }
	         else
	         {
	           int advance_page = 0;
	           if ( confirmPending )
	           {
	             if ( focusActive )
	             {
	               updateFade();
	               // 128 steps forward and 64 steps backward, wrapping between 4 and 0. Entry 4
	               // uses optionSprites[1] and the others use optionSprites[0]. Either key returns
	               // the new index further below.
	               int max = 4;
	               if ( bs.isJustPressed( 128 ) )
	               {
	                 currentPage++;
	                 if( this.currentPage > max )this.currentPage = 0;
	                                  if ( this.currentPage == 4 ) {
	                                    optionSprites[ 0 ].setEnabled( false );
	                                    optionSprites[ 1 ].setEnabled( true );
	                                    optionSprites[ 1 ].setOffset( cursorXs[ currentPage ], cursorYs[ currentPage ] );
	                                  }
	                                  else
	                                  {
	                                    optionSprites[ 1 ].setEnabled( false );
	                                    optionSprites[ 0 ].setEnabled( true );
	                                    optionSprites[ 0 ].setOffset( cursorXs[ currentPage ], cursorYs[ currentPage ] );
	                                  }

	                 EngineCore.soundManager.playCursorSe();
	                 advance_page = 1;
	               }
	               if ( bs.isJustPressed( 64 ) )
	               {
	                 currentPage--;
	                 if( this.currentPage < 0 )this.currentPage = max;
	                                  if ( this.currentPage == 4 ) {
	                                    optionSprites[ 0 ].setEnabled( false );
	                                    optionSprites[ 1 ].setEnabled( true );
	                                    optionSprites[ 1 ].setOffset( cursorXs[ currentPage ], cursorYs[ currentPage ] );
	                                  }
	                                  else
	                                  {
	                                    optionSprites[ 1 ].setEnabled( false );
	                                    optionSprites[ 0 ].setEnabled( true );
	                                    optionSprites[ 0 ].setOffset( cursorXs[ currentPage ], cursorYs[ currentPage ] );
	                                  }

	                 EngineCore.soundManager.playCursorSe();
	                 advance_page = 1;
	               }

	               // On entry 4, code 1 returns 99 for the reset dialog; on any other entry it
	               // leaves cursor mode and hides the cursor.
	               if ( bs.isJustPressed( 1 ) )
	               {
	                                  if ( this.currentPage == 4 ) {
	                                    EngineCore.soundManager.playEnterSe();
	                                    result = 99;
	                                    break;
	                                  }
	                                  else if ( this.currentPage != 4 )
	                                         confirmPending = false;

	                 optionSprites[ 0 ].setEnabled( false );
	               }
                 // Cancel: leaves cursor mode except on entry 4. In every case it resets the blink
                 // fader and hides both cursors.
                 if ( bs.isJustPressed( 512 ) )
                 {
                   if (this.currentPage != 4) {
	                   EngineCore.soundManager.playCursorSe();
                     confirmPending = false;
                     LogUtil.error("ck3");
                   }
	               fader.start(0, 0, 0);
	               optionSprites[ 0 ].setEnabled( false );
	               optionSprites[ 1 ].setEnabled( false );
                 }
	             }
	             // Code 256 sets focusActive and shows the cursor at the current entry again.
	             if ( bs.isJustPressed( 256 ) )
	             {
	               focusActive = true;
	               if (this.currentPage != 4) {
		               EngineCore.soundManager.playCursorSe();
	                 optionSprites[ 0 ].setOffset( cursorXs[ currentPage ], cursorYs[ currentPage ] );
	                 optionSprites[ 0 ].setEnabled( true );
	                 optionSprites[ 1 ].setEnabled( false );
	               }
	               else
	               {
	                 optionSprites[ 1 ].setOffset( cursorXs[ currentPage ], cursorYs[ currentPage ] );
	                 optionSprites[ 1 ].setEnabled( true );
	                 optionSprites[ 0 ].setEnabled( false );
	               }
	             }

	             if ( advance_page != 0 )
	             {
	               if ( currentPage != 99 )
	               {
	                 result = currentPage;
	                 break;
	               }
	             }
	           }
	         }
	        }
	      }

	      if (finishRequested)	// 終了リクエストを確実にキャッチ
	      {
	        result = -1;
	        break;
	      }
	    }


	  if (finishRequested)
	  {
	    result = -1;
	  }

	  return result;
	}

	/** 初期化確認ダイアログを表示し、承認されたら設定値をデフォルトに戻す */
	private void waitConfirmInit()
	{
	  // Runs only when the Android context, handler and activity all exist; otherwise it logs and
	  // returns with the settings unchanged. The dialog runs on the UI thread through
	  // handler.post, while this task yields in waitUntilPosted.
	  if (EngineCore.context != null && EngineCore.handler != null && EngineCore.activity != null)
	  {
	        postWaiting = true;
	        postSucceeded = false;
            EngineCore.handler.post( new ConfirmDialog(this) );

	        if (waitUntilPosted())
	        {
	          // Only an approved dialog resets and applies the defaults, after which the shown
	          // page relays out to reflect them. A stop during the wait skips this step.
	          if (postSucceeded)
	          {
	            // 設定値をデフォルトに戻す。
	            settings.resetToDefaults();
	            settings.apply();
	            if (prevPage != null)
	            {
	              prevPage.relayout();
	            }
	          }
	        }
	      }
	      else
	      {
	        LogUtil.error("TaskConfig : AndroidUIにアクセスするためのContext,Handlerがnullです");
	      }
	}

	private boolean waitUntilPosted()
	{
	    // Ends when postWaiting is cleared or the task must stop, and returns false in the latter
	    // case.
	    while (canContinue() && postWaiting)
	    {
	      yieldNode();
	    }
	    return canContinue();
	}


  public void setTextMode(AudioScope mode)
  {
    // Takes effect only if called before execute builds the pages.
    textMode = mode;
  }

  // 外部からオプション設定を表画面に表示させる/の指示
  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  // 外部から影(真っ黒)の表示させる/の指示
  public void setOverlayEnabled(boolean enabled)
  {
    // Read in initSprites, so it must be set before execute runs.
    isOverlay = enabled;
  }

  public boolean hasSaveChanged()
  {
    // True only when a saved name or path has been recorded and differs from the current
    // SysSaveData title or subtitle.
    if (savedName.length() > 0 || savedPath.length() > 0)
    {

      SysSaveData data = SysSaveData.getInstance();
      if (savedName.compareTo(data.getTitle()) != 0 ||
          savedPath.compareTo(data.getSubtitle()) != 0)
      {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void execute()
  {
    // The order matters. The back listener is registered before runTask so that onBack can reach
    // finishRequested, resources are released after the pages have stopped, and the listener is
    // removed last. A failed registration is only logged.
    finishRequested = false;
    if (!addNode(this))
    {
      LogUtil.error("「戻るボタン」に反応するリスナを登録できなかった…");
    }
    runTask();
    releaseResources();
    removeNode(this);
  }

  @Override
  public void onBack()
  {
    // Picked up by waitForInput at the end of its current iteration.
    finishRequested = true;
  }

  public void resetFocus()
  {
    // Leaves cursor mode, keeps focusActive set and hides both cursor sprites. waitForInput calls
    // it whenever touch input is used.
    confirmPending = false;
    LogUtil.error("ck11 ForcusInit");
    focusActive = true;
    for ( int i = 0 ; i <  optionSprites.length ; ++i )
    {
      optionSprites[ i ].setEnabled( false );
    }
  }

  /**
   * Public static, so every TaskConfig instance shares one cursor state: confirmPending means
   * keypad cursor mode, and focusActive lets the cursor respond and blink.
   */
  public static   boolean confirmPending = false;
  public static   boolean focusActive = false;
  protected void updateFade()
  {
    // Blinks the cursor only in cursor mode with focus. When the fader has finished, it restarts
    // with start(0, 255, 400) if valueAt(-1) is 255, and with start(255, 0, 400) otherwise. On
    // other calls it advances and applies the value times dimRatio, so a value of 255 gives alpha
    // 178.
    if (confirmPending && focusActive)
    {
      if (fader.isDone())
      {
        if (fader.valueAt(-1) == 255)
          fader.start(0, 255, 400);
        else
          fader.start(255, 0, 400);
      }
      else
      {
        fader.advance();
        for (int i = 0; i < optionSprites.length; ++i)
        {
          if (optionSprites[ i ] != null)
          {
            optionSprites[ i ].setAlpha((int)(fader.currentValue() * dimRatio));
          }
        }
      }
    }
  }
}
