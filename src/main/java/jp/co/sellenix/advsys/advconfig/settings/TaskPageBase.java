/*
 * Base scene for a config page that holds a shared texture and sprite, plus hitAreas mapping touch
 * rectangles to ConfigPage tasks. reset clears the areas and calls getInstance, where subclasses
 * register areas and start loading. load calls prepare and, on success, layoutSprites, while
 * unload releases each registered task, clears the areas and calls release. execute polls the
 * touch position each frame and hands a hit area's task to runTask. runTask loads the task and
 * fades it in, waits until it ends or is cancelled by onBack or the close box, then fades it out.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.BackAction;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.input.event.TouchPosition;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;

public abstract class TaskPageBase extends BaseScene implements BackAction
{
    private int     mode             = 0;

    protected Texture texture             = null;
    private Sprite    sprite              = null;
    private boolean   running             = false;

    /**
     * Raw list of HitArea; every access in this class holds its lock.
     */
    ArrayList     hitAreas            = null;
    /**
     * Set only while runTask is running a task.
     */
    ConfigPage    activeTask          = null;

    /**
     * Set by onBack and cleared by clearCancel in runTask right after the task starts.
     */
    private boolean       cancelled           = false;

    public TaskPageBase(BaseScene parent, Texture t_tex, Sprite sprite)
    {
        super(parent);

        texture = t_tex;
        this.sprite = sprite;
        hitAreas = new ArrayList(6);
    }
    
    protected abstract void    setAlpha(int alpha);
    
    /**
     * Edges are inclusive in the hit tests, so width 260 at x 488 covers 488 through 748.
     */
    protected final void addHitArea(ConfigPage task, int x, int y, int w, int h)
    {
        synchronized(hitAreas)
        {
            final HitArea d = new HitArea(this);
            d.task = task;
            d.left = x;
            d.top = y;
            d.width = w;
            d.height = h;
            hitAreas.add(d);
        }
    }

    protected final void setRunning(boolean flag)
    {
        running = flag;
    }

    protected abstract boolean getInstance();

    protected boolean runTask(ConfigPage task)
    {
        if(null == task)
            return false;

        final int frame = EngineCore.toFrameCount(150);
        final int frame2 = EngineCore.toFrameCount(150);
        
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
            // Every run releases and reloads the task, starting at level 0 on the rear layer.
            task.setLevel(0);
            task.setLayer(getRearLayer());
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
                final int a = 255 * i / frame;
                getSprite().setAlpha(a);
                task.setLevel(a);
            }
            
            task.start();
            
            // Back presses made before the task starts are dropped here.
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
                        isCancel = true;
                    }
                }
                // Here only the back flag and the close box end the task early.
                if(isCancel)
                    break;                
                
            }

            // 処理が終わってなければ終わりにさせとく。
            if(task.isActive())
            {
                // A task still active after a cancel is stopped and awaited before the fade-out
                // starts.
                task.stop();
                while(task.isActive())
                    yieldNode();
            }

            // フェードアウト
            // 本当にぴったりのフレーム数になるばずなので、<=でいい。
            for(i = 0; canContinue() && i <= frame2; ++ i)
            {
                yieldNode();
                // Fade-out mirrors the fade-in: with frame2 9, i 1 gives 255 - 28 = 227 and i 9
                // gives 0.
                final int a = 255 - 255 * i / frame2;
                getSprite().setAlpha(a);
                task.setLevel(a);
            }

            task.beginRelease();
        }
        finally
        {
            // Runs on every exit, including the early returns after a failed load.
            activeTask = null;
            setRunning(false);
        
            removeNode(this);
        }
        return canContinue();
    }

    public void setMode(int mode)
    {
        this.mode = mode;

        // The mode value itself is passed to setAlpha as the alpha.
        setAlpha(mode);
    }
    
    protected abstract boolean    prepare();

    protected abstract void       layoutSprites();

    protected abstract boolean    release();
    
    @Override
    protected void execute()
    {
        setRunning(false);
        while(canContinue())
        {
            yieldNode();
            final TouchPosition pos = EngineCore.sceneManager.getState().position; 
            
            ConfigPage task = null;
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
                            // The first matching area wins, in registration order.
                            task = d.task;
                            break;
                        }
                    }
                }
            }
            
            if(task == null)
                continue;
            

            // A failed run is logged and ends execute.
            if(!runTask(task))
            {
                LogUtil.error("TaskPageBase::execute() コンフィグ設定画面のダイアログ表示中にエラー発生");
                break;
            }
        }
    }

    @Override
    public final void onBack()
    {
        // Only raises the flag; runTask polls it once per frame while a task is open.
        cancelled = true;
    }

    protected final Texture getTexture(){ return texture; }

    protected final Sprite getSprite(){ return sprite; }

    // ベースレイヤー
    protected final int getBaseLayer(){ return getLayer();}
    // フォーカス表示用レイヤー
    protected final int getTopLayer(){ return getBaseLayer()-1;}
    // 項目スプライト用レイヤー
    protected final int getSpriteLayer(){ return getTopLayer()-3;}
    // 共有スプライトのレイヤー
    protected final int getBackLayer(){ return getSpriteLayer()-3; }
    // 実行するタスクのレイヤー
    protected final int getRearLayer(){ return getBackLayer()-5;}

    public boolean reset()
    {
        synchronized(hitAreas)
        {
            hitAreas.clear();

            // getInstance runs under the lock, so addHitArea calls from it re-enter the same
            // monitor, which Java allows.
            return getInstance();
        }
    }
    
    public final boolean load()
    {
        // prepare may return false until its textures are loaded; nothing is then laid out and
        // false is returned.
        boolean ret = prepare();
        if(ret)
        {
            layoutSprites();
            // The back layer is base minus 7: base 100 gives 93, with focus at 99, items at 96 and
            // tasks at 88.
            getSprite().setBufferSize(getBackLayer());
        }
        return ret;
    }

    public final void unload()
    {
        synchronized(hitAreas)
        {
            // 登録したタスクを解放する
            for(int i = 0, iEnd = hitAreas.size(); i < iEnd; ++ i)
            {
                HitArea h = (HitArea)hitAreas.get(i);
                // Areas sharing one task call beginRelease on it once per area.
                if(null != h.task)
                    h.task.beginRelease();
            }
            hitAreas.clear();
        }

        // The release result is ignored.
        release();
    }

    public final boolean isRunning() { return running; }
    
    public final void relayout()
    {
        layoutSprites();
    }

    protected final void clearCancel()
    {
        cancelled = false;
    }

    protected final boolean isCancelled()
    {
        return cancelled;
    }
}
