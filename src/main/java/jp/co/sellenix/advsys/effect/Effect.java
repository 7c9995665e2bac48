/*
 * Base lifecycle and timing for the screen effects driven by EffectManager. start() resets state
 * and stores the parameters, play() marks the effect running and records a nanosecond start time,
 * and each subclass update() turns elapsed milliseconds into a value with scaleByProgress() or
 * scaleFloatByProgress(). Once the elapsed time reaches params.duration, getElapsed() clamps it
 * and sets the finished flag, which the update() implementations read to end. resume() moves the
 * start time back by the full duration so the next progress query reports completion, and stop()
 * only clears the running flag.
 */
package jp.co.sellenix.advsys.effect;

import java.util.concurrent.TimeUnit;

//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
//演出管理
//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
abstract public class Effect {
    // ------------------------------
    // public fields
    // ------------------------------
    public EffectManager		manager		= null;		// EffectManager

    // ------------------------------
    // private fields
    // ------------------------------
    private long			    startTime	=  0;		// 演出開始時刻
    /**
     * Set only by getElapsed() or a zero-duration scale call, and cleared only by play() and
     * reset(), so once set it stays set until the next run.
     */
    private boolean			    finished	= false; 	// 演出完了フラグ

    // ------------------------------
    // protected fields
    // ------------------------------
    protected boolean			running		= false;	// 実行中フラグ
    protected boolean			ready		= false;	// EffectParam設定フラグ
    /**
     * Never null after construction, since reset() allocates defaults; start() stores the caller's
     * object itself, so later changes to that object are seen here.
     */
    protected EffectParams		params		= null;		// エフェクト管理情報

    // ------------------------------
    // public methods
    // ------------------------------

    /** エフェクト種別ID**/
    public abstract int getEffectType();

    // ------------------------------
    /** コンストラクタ */
    public Effect() {
        manager = null;
        // Gives params a default object, so subclasses that read params.mode or params.duration
        // before any start() don't dereference null.
        reset();
    }
    // ------------------------------
    /** コンストラクタ */
    public Effect(EffectManager manager) {
        this.manager = manager;
        reset();
    }

    // ------------------------------
    /** Effectを解除します。 */
    abstract public void release();
    // ------------------------------
    /** 新しいエフェクトを開始します。 */
    public boolean start(final EffectParams newParams) {
        // Resetting first drops the running and finished flags and start time of any earlier run
        // before the new parameters are stored.
        reset();
        params = newParams;
        return true;
    }
    // ------------------------------
    public void play() {
        // scaleByProgress() only scales while running is true, so before play() an update() gets
        // the full value.
        running		= true;
        finished	= false;
        // 演出開始の時刻を確保します。
        startTime	= System.nanoTime();
    }
    // ------------------------------
    public void stop() {
        running = false;
    }
    // ------------------------------
    /** エフェクトの準備を行います。*/
    public boolean prepare() {
        return true;
    }
    // ------------------------------
    /** エフェクト再開 */
    public void resume() {
        // 演出時間の終わりまで時計を進めます。
        startTime	= System.nanoTime() - TimeUnit.MILLISECONDS.toNanos(params.duration);
    }
    // ------------------------------
    /** EffectManagerから開始されます。*/
    public void onStart() {
    }
    // ------------------------------
    /** 状態を初期化します。 */
    public void reset() {
        running		= false;
        ready		= false;
        finished	= false;
        params		= new EffectParams();
        startTime	= 0L;
    }
    // ------------------------------
    /** 演出の開始から現在時刻までの経過時間(ms)を返します。 */
    public int getElapsed() {
        int elapsed = (int)TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);
        // Example: with duration 400 and 600 ms since play(), elapsed is clamped to 400 and
        // finished is set.
        if(elapsed >= params.duration){
            elapsed = params.duration;
            finished = true;
        }
        return elapsed;
    }
    // ------------------------------
    /** 演出を更新します。継続する場合に true を返します。 */
    public abstract boolean update();
    // ------------------------------
    /** 演出完了フラグが設定されているか調べます。 */
    public final boolean isFinished() {
        return finished;
    }
    // ------------------------------
    /** 演出実行中か調べます。 */
    public final boolean isRunning() {
        return running;
    }
    // ------------------------------
    /**
     * 演出の進捗に合わせた値を取得します。
     * @param value
     */
    public int scaleByProgress(final int value)
    {
        int current = value;
        // When not running, the full value, which is the end-state value, is returned unchanged.
        if(isRunning())
        {
            if(params.duration <= 0)
            {
                // Zero or negative duration finishes at once and returns the full value, which
                // also keeps the division below from dividing by zero.
                finished = true;
            }
            else
            {
                final int elapsed = getElapsed();
                // Integer division rounds down: value 255, elapsed 100, duration 400 gives
                // 25500/400 = 63.
                current = value*elapsed/params.duration;
            }
        }
        return current;
    }
    // ------------------------------
    /**
     * 演出の進捗に合わせた値を取得します。（float版)
     * @param maxValue
     */
    public float scaleFloatByProgress(final int maxValue)
    {
        float current = maxValue;
        if(isRunning())
        {
            if(params.duration <= 0)
            {
                finished = true;
            }
            else
            {
                final int elapsed = getElapsed();
                // Same progress in float without rounding: 100 ms of 400 with maxValue 255 gives
                // 63.75.
                current = ((float)elapsed * (float)maxValue)/(float)params.duration;
            }
        }
        return current;
    }
    // ------------------------------
    /** 継続的に処理しつづけるか？ */
    public boolean isPersistent(){ return false; }
    // ------------------------------
    /** スクリプト実行をブロックしない */
    public boolean isOverlay() 	 { return false; }
    // ------------------------------
}
