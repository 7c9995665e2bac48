/*
 * Adds keypad focus navigation to the touch-driven config page. Each frame, execute hit-tests
 * touches against hitAreas. Key codes then move focusIndex through the hit areas or switch between
 * a parked state (focusActive) and item navigation, and code 1 during navigation picks the focused
 * area's task and sets pendingSelect. A chosen task runs through runTask, which passes
 * pendingSelect on to the task after its fade-in. The focus fields are shared with subclasses,
 * whose onSelect places the highlight, while updateFade animates the highlight alpha.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.input.event.TouchPosition;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LinearScroller;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.androidlib.util.ScrollConfig;

public abstract class KeyFocusPageBase extends TaskPageBase
{
    // フォーカス
    protected Sprite[] focusSprites  = null;

    /**
     * focusEnabled turns keypad focus on at all. focusActive parks it with no item chosen, which
     * blocks cursor movement and onSelect, and focusIndex indexes hitAreas, with -1 meaning none.
     */
    protected boolean  focusEnabled  = false;
    protected boolean  focusActive   = false;
    protected int      focusIndex    = -1;
    /**
     * Set when a task was chosen by key rather than touch; runTask consumes it after the fade-in.
     */
    protected boolean  pendingSelect = false;

    private   LinearScroller fader = new LinearScroller(ScrollConfig.instance);
    /**
     * Scales the fader value before it is used as sprite alpha: a value of 255 gives (int)(255 *
     * 0.7) = 178.
     */
    private   float  maxAlpha = 0.7f;

    /**
     * Clip rectangles in the shared texture for the focus sprites, in FocusTarget order;
     * createFocusSprites uses row i for sprite i.
     */
    int[][]   focusRects = new int[][]{{ 264,  69, 237,  71}, // FORCUS_TAB
                         { 289,   0, 193,  57}, // FORCUS_INI
                         {   0, 178, 263,  50}, // FORCUS_ITEM
                         {   0,  69, 263, 108}, // FORCUS_DRACK
    };

    protected final int    itemHeights[] = new int[]{43, 43, 43, 43, 57};
    protected final int    tabTops[] = new int[]{41, 109, 177, 245, 323};
    protected final int    itemLefts[] = new int[]{486, 486, 486, 486, 486, 486};
    protected final int    rowTops[] = new int[]{41, 99, 157, 215, 273, 331};

    protected final int itemLeft = 486;
    protected final int itemTop = 41;

    public KeyFocusPageBase(BaseScene parent, Texture t_tex, Sprite sprite)
    {
        super(parent, t_tex, sprite);
    }

    @Override
    protected void setAlpha(int alpha)
    {
        // Any alpha change hides every focus highlight; AutoConfigPage calls this from its own
        // setAlpha after fading its sprites.
        clearFocus();
    }
    
    protected void setFocusPos(int id, int x, int y)
    {
        if(focusSprites != null)
        {
            this.focusSprites[id].setOffset(x,y);
            LogUtil.error("TaskPageKeyForcusBase :: setForcusPos()");
        }
    }

    protected void setFocus(FocusTarget id)
    {
        switch(id)
        {
            case FORCUS_TAB:
                focusSprites[0].setEnabled(true);
                break;
            case FORCUS_INI:
                focusSprites[1].setEnabled(true);
                break;
            case FORCUS_ITEM:
                focusSprites[2].setEnabled(true);
                break;
            case FORCUS_DRACK:
                focusSprites[3].setEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean runTask(ConfigPage task)
    {
        if(null == task)
            return false;
        
        final int frame = EngineCore.toFrameCount(150);
        final int frame2 = EngineCore.toFrameCount(150);

        // Paired with the finally block, which on every exit, the early returns included, removes
        // the node and clears activeTask and running.
        addNode(this); 
        setRunning(true);
        activeTask = task;
        try
        {
            // 最初から実行中なら、まず終わらせる
            if(task.isActive())
            {
                task.stop();
                // 終わるまで待つ
                while(task.isActive())
                    yieldNode();
            }


            // 準備して、開始できなければおしまい。
            task.beginRelease();
            // The task starts fully transparent on the rear layer, base-12.
            task.setLevel(0);
            task.setLayer(getRearLayer());
            // A load that cannot begin ends the run with false, which makes execute leave its
            // loop.
            if(!task.beginLoad())
            {
                return false;
            }
            // 準備完了待ち
            while(canContinue() && !task.beginCreate())
                yieldNode();
            if(shouldStop())
            {
                return canContinue();
            }



            // フェードイン
            task.updateSliders();
            // 本当にぴったりのフレーム数になるばずなので、<=でいい。
            for(int i = 0; canContinue() && i <= frame; ++ i)
            {
                yieldNode();
                // Integer steps reach exactly 255 at the last frame: with frame 9, alpha goes 0,
                // 28, 56 and so on up to 2295/9 = 255.
                final int a = 255 * i / frame;
                getSprite().setAlpha(a);
                task.setLevel(a);
            }

            // キー操作で選ばれた項目をタスクに伝える
            if(pendingSelect)
            {
                ((ConfigPanelBase)task).onFocusChanged(true, focusIndex);
                // Cleared once delivered, so a later touch-started task is not told about this key
                // choice.
                pendingSelect = false;
            }
            
            task.start();
            // Cleared only after start, so a back press made during the fade-in does not end the
            // task.
            clearCancel();

            int i = 0;
            while (canContinue() && task.isActive())
            {
                boolean isCancel = false;

                yieldNode();
                task.ticker.addRoot();
                // これで、終わるまで待っている。たまに再描画しろ。
                if(i == 0)
                    relayout();
                ++ i;
                // i cycles 0, 1, 2, so relayout runs on every third frame while the task is open.
                i %= 3;

                // 終了キーが押下された
                isCancel |= isCancelled();
            
                // タッチ操作
                final TouchPosition pos = EngineCore.sceneManager.getState().position;
                if(pos.valid)
                {
                    final int x = (int)pos.x;
                    final int y = (int)pos.y;

                    // この領域へのタッチで終了
                    if((x >= 582 && x <= 636) &&
                       (y >= 58  && y <= 111))
                    {
                        // Inclusive box from x 582 to 636 and y 58 to 111; a touch there ends the
                        // task the same way back does.
                        isCancel = true;
                    }
                }

                // キー入力でも終了
                if(EngineCore.renderState.isJustPressed(2))
                {
                    // A just-pressed key code 2 also ends the task; the base runTask has no key
                    // check.
                    isCancel = true;
                }

                if(isCancel)
                    break;                
                
            }

            // 処理が終わってなければ終わりにさせとく。
            if(task.isActive())
            {
                task.stop();
                while(task.isActive())
                    yieldNode();
            }

            // フェードアウト
            // 本当にぴったりのフレーム数になるばずなので、<=でいい。
            for(i = 0; canContinue() && i <= frame2; ++ i)
            {
                yieldNode();
                final int a = 255 - 255 * i / frame2;
                getSprite().setAlpha(a);
                task.setLevel(a);
            }

            task.beginRelease();
        }
        finally
        {
            // Reached on every exit, so the task is released and the page is laid out again even
            // after a failed load.
            task.beginRelease();
            relayout();
            
            activeTask = null;
            setRunning(false);
        
            removeNode(this);
        }
        return canContinue();
    }

    @Override
    protected boolean prepare()
    {
        // AutoConfigPage.prepare calls this first, so each load turns focus off.
        deactivate();
        return true;
    }
    
    @Override
    protected boolean release()
    {
        // Destroys the sprites made in createFocusSprites; unload ignores the false result.
        for(int i = 0; i < focusSprites.length; ++i)
        {
            focusSprites[i].destroy();
            focusSprites[i] = null;
        }
        focusSprites = null;
        
        return false;
    }
    
    @Override
    protected final void execute()
    {
        setRunning(false);
        while(canContinue())
        {
            yieldNode();

            // Whenever the scene state reports active, keypad focus is dropped for this frame.
            if(EngineCore.sceneManager.getState().active)
            {
                deactivate();
            }
            
            ConfigPage task = null;
            final TouchPosition pos = EngineCore.sceneManager.getState().position; 
            if(pos.valid)
            {
                final int x = (int)pos.x;
                final int y = (int)pos.y;
                synchronized(hitAreas)
                {
                    for(int i = 0, iEnd = hitAreas.size(); i < iEnd; ++ i)
                    {
                        final HitArea d = (HitArea)hitAreas.get(i);
                        if((x >= d.left && x<= d.left+d.width)
                           && (y >= d.top && y<= d.top+d.height))
                        {
                            // The sound plays once, for the first hit area that contains the
                            // touch; later overlapping areas are not checked.
                            EngineCore.soundManager.playToggleSe();
                            task = d.task;
                            break;
                        }
                    }
                }
            }

            // キーボード操作による
            KeyPadInputManager pad = EngineCore.renderState;
            if(pad != null)
            {
                boolean focusChanged = false;
                
                if(focusEnabled)    
                {
                    // Holding code 256 parks the focus: it becomes active with no index, and every
                    // highlight is hidden.
                    if(pad.isPressed(256))
                    {
                        focusActive = true;
                        focusIndex = -1;
                        clearFocus();
                        focusChanged = true;
                    }
            
                    // Code 512 while parked resumes navigation at the first hit area.
                    if(pad.isPressed(512) && focusActive)
                    {
                        focusIndex = 0;
                        focusActive = false;
                        focusChanged = true;
                    }
                    
                }
                
                if(focusEnabled && !focusActive)
                {
                    if(pad.isJustPressed(128))
                    {
                        EngineCore.soundManager.playCursorSe();
                        // Wraps forward: with 2 areas, index 1 goes to 0, and from -1 it starts at
                        // 0.
                        focusIndex = (focusIndex + 1) % hitAreas.size();
                        focusChanged = true;
                    }
                    
                    if(pad.isJustPressed(64))
                    {
                        EngineCore.soundManager.playCursorSe();
                        // Java's % keeps the sign, so 0 - 1 stays -1, which is turned into the
                        // last index: 1 when there are 2 areas.
                        focusIndex = (focusIndex - 1) % hitAreas.size();
                        if(focusIndex == -1)
                            focusIndex = hitAreas.size() - 1;
                        focusChanged = true;
                    }
                    
                    if(pad.isJustPressed(1) )
                    {
                        // フォーカス中の項目を決定
                        synchronized(hitAreas)
                        {
                            EngineCore.soundManager.playToggleSe();
                            // focusIndex is used directly as the hitAreas index; the task runs at
                            // the end of this frame's checks.
                            task = ((HitArea)hitAreas.get(focusIndex)).task;
                            pendingSelect = true;
                        }
                    }
                }
                
                // Checked after the navigation block, so the same code-1 press that leaves parked
                // mode does not also select an item this frame.
                if(focusActive && focusEnabled && pad.isPressed(1))
                {
                    EngineCore.soundManager.playToggleSe();
                    focusActive = false;
                    focusIndex = 0;
                    focusChanged = true;
                }


                // Redraws and lets the subclass place the highlight whenever focus state changed
                // this frame.
                if(focusChanged)
                {
                    relayout();
                    onSelect();
                }

                // The first pad change, while TaskConfig.confirmPending is set and
                // TaskConfig.focusActive is not, turns focus on in the parked state. onSelect is
                // called on every such change.
                if(pad.isChanged() && TaskConfig.confirmPending == true && !TaskConfig.focusActive)
                {
                    // キー入力があればフォーカス表示を始める
                    if(!focusEnabled)
                    {
                        focusEnabled = true;
                        focusActive = true;
                        focusIndex = -1;
                        clearFocus();
                    }
                    
                    onSelect();
                }
                
                updateFade();
            }

            if(task == null)
                continue;

            if(!runTask(task))
                break;
        }
    }

    protected abstract void onSelect();
    
    @Override
    public boolean reset()
    {
        // Focus is turned off and the sprites are rebuilt before the base reset clears hitAreas
        // and calls getInstance, so subclass layout must cope with sprites not yet prepared.
        focusEnabled = false;
        focusActive = false;
        focusIndex = -1;

        createFocusSprites();
        clearFocus();
        
        relayout();

        fader.start(0, 0, 0);

        return super.reset();
    }
    
    protected final int getItemLayer(){return getTopLayer();}

    protected void createFocusSprites()
    {
        // The array is allocated once and reused. Each call puts a new, disabled, transparent
        // sprite in every slot when texture is set, and setFocus enables it later.
        if(focusSprites == null)
            focusSprites = new Sprite[4];
        
        for(int i = 0; i < focusSprites.length; ++i)
        {
            if (texture != null)
            {
                focusSprites[i] = new Sprite();
                focusSprites[i].initTexture(texture, getItemLayer());
                focusSprites[i].setClip(focusRects[i][0], focusRects[i][1], focusRects[i][2], focusRects[i][3]);
                focusSprites[i].setAlpha(0);
                focusSprites[i].setEnabled(false);
            }
        }
    }
    
    protected void clearFocus()
    {
        if(focusSprites != null)
        {
            for(int i = 0; i < focusSprites.length; ++i)
            {
                if(focusSprites[i] != null)
                {
                    focusSprites[i].setEnabled(false);
                }
            }
        }
    }
    
    protected void updateFade()
    {
        if (focusEnabled && !focusActive)
        {
            if(fader.isDone())
            {
                // A finished run is followed by a new 400-long run whose endpoints depend on
                // whether fader.valueAt(-1) is 255.
                if (fader.valueAt(-1) == 255)
                {
                    fader.start(0, 255, 400);
                }
                else
                {
                    fader.start(255, 0, 400);
                }
            }
            else
            {
                fader.advance();
                for(int i = 0; i < focusSprites.length; ++i)
                {
                    if (focusSprites[i] != null)
                    {
                        focusSprites[i].setAlpha((int)(fader.currentValue() * maxAlpha));
                    }
                }
            }
        }
    }

    public void deactivate()
    {
        focusEnabled = false;
        focusActive = false;
        focusIndex = -1;
        clearFocus();
    }
    
}
