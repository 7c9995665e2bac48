/*
 * Runs a game thread that ticks the engine at most about 30 times per second and measures the
 * actual tick rate. While the thread is working, `work()` either idles in half-second steps while
 * paused or, once a 30 fps interval has elapsed, updates render state, gestures, coroutines,
 * sound, the data store and sprites, in that order. Pausing also pauses the shared
 * `ResourceCache`, and resuming unpauses it. When the loop ends, it stops every coroutine and
 * keeps driving `ResourceCache.update()` until the queue drains.
 */
package jp.co.sellenix.androidlib;

import java.util.concurrent.TimeUnit;

import jp.co.sellenix.androidlib.coroutine.ResourceCache;
import jp.co.sellenix.androidlib.thread.LoopThread;
import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.util.LogUtil;

public class GameLoop2 extends LoopThread {
    
    /**
     * Set only by the game thread and read from others through `getFps()`, hence volatile; it
     * holds the number of ticks counted in the last window of at least one second.
     */
    private volatile int fps = 0;

    public GameLoop2() {
        super("GameThread");
    }

    public int getFps() {
        return fps;
    }

    @Override
    protected void work() {
        long fpsprev = System.nanoTime();
        // 1e9 / 30 = 33,333,333.33 ns, floored to 33,333,333 ns, the minimum gap between ticks.
        long FPS30nano = (long) Math.floor(TimeUnit.SECONDS.toNanos(1) / 30.0);
        long cnt = 0;
        // One second in nanoseconds, the length of the window over which ticks are counted for
        // `fps`.
        long fpsaverageMillis = TimeUnit.SECONDS.toNanos(1);
        boolean restcoroutine = false;
        long prev = fpsprev;

        long now = 0;
        while (isWorking()) {
            // `restcoroutine` records that coroutines were paused here, so they are unpaused
            // exactly once on the first unpaused pass.
            if (isPaused()) {
                restcoroutine = true;
                // やっぱコルーチンも一時停止だな。。。
                ResourceCache.instance.setPaused(true);
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException e) {
                    LogUtil.error("GameThread:Pause " + e);
                }

            } else {
                if (restcoroutine == true) {
                    ResourceCache.instance.setPaused(false);
                    restcoroutine = false;
                }
                now = System.nanoTime();

                long delta = (now - prev);
                // Example: if 20,000,000 ns have passed, the else branch sleeps the remaining
                // 13,333,333 ns; from 33,333,333 ns on, a tick runs.
                if (delta >= FPS30nano) {
                    cnt++;
                    long milliSecFps = now - fpsprev;
                    // `cnt` is incremented first, so the tick that closes the window is counted in
                    // `fps`.
                    if (milliSecFps >= fpsaverageMillis) {
                        fps = (int) cnt;

                        cnt = 0;
                        fpsprev = now;
                    }

                    EngineCore.renderState.update();
                    GestureManager.getInstance().update();
                    // Blocks until every queued coroutine has yielded or finished for this tick.
                    ResourceCache.instance.update();
                    EngineCore.soundManager.update();
                    EngineCore.dataStore.update();

                    if (EngineCore.spriteManager != null) {
                        EngineCore.spriteManager.updateSprites();
                    }
                    // `now` was sampled before the updates, so intervals run from tick start to
                    // tick start; if the updates take longer than one interval, the next tick
                    // follows at once.
                    prev = now;
                } else {
                    try {
                        // 次のフレームまでの残り時間だけ待つ
                        TimeUnit.NANOSECONDS.sleep(FPS30nano - delta);
                    } catch (InterruptedException e) {
                        LogUtil.error("GameThread: " + e);
                    }
                }

            }

        }

        // Requests a stop on every node; the nodes only end once they get the baton or notice the
        // stop while spinning.
        ResourceCache.instance.stopAll();

        int breakCount = 0;
        // Each `update()` lets stopped nodes run to the end, and each finishing node removes
        // itself, so `size()` shrinks toward zero.
        while (ResourceCache.instance.size() > 0 && breakCount < Integer.MAX_VALUE) {
                ResourceCache.instance.update();
            if (breakCount < Integer.MAX_VALUE)
                breakCount++;

            // After 256 passes, an error is logged on every further pass until the queue empties.
            if (breakCount > 256) {
                LogUtil.error("GameThread::execute() : wait coroutine thread!!  Runing[" + ResourceCache.instance.size() + "]");

            }

            // 下記の方法で一気に終了
            int cy = 30;
            // Every 30 passes, the stop is reissued, which also reaches nodes added to the queue
            // after the first `stopAll()`.
            if ( breakCount % cy == 0) {
                ResourceCache.instance.stopAll();
            }

        }

        LogUtil.debug("end Game Thread");
    }

}
