/*
 * Slides one host layer from the position it had at start() by params.deltaX horizontally and
 * params.value vertically, in proportion to elapsed time, then places it exactly at params.endPos.
 * Progress comes from getElapsed() rather than scaleByProgress(), so the clock counts from the
 * start time play() records. resume() jumps to the end position and stops the effect.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.androidlib.EngineCore;

//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
//スクロール魔法演出
//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
public class MoveEffect extends Effect {
    // ------------------------------
    // public fields
    // ------------------------------
    public int[] offset = new int[2];
    /**
     * Layer index taken from params.target.
     */
    public int	 layer = 0;
    // ------------------------------
    // protected fields
    // ------------------------------
    // ------------------------------
    // private fields
    private int 	baseValue = 0;
    private int		elapsed   = 0;
    // ------------------------------

    public MoveEffect(EffectManager manager) {
        super(manager);
        offset[0] = 0;
        offset[1] = 0;
        baseValue = 0;
        elapsed   = 0;
    }
    // ------------------------------
    @Override
    public int getEffectType() { return 3; }
    // ------------------------------
    @Override
    public boolean start(final EffectParams newParams) {
        super.start(newParams);
        stop();
        final AdvEngine host = manager.getHost();
        // A missing host still counts as a successful start, leaving layer and offset from the
        // previous run.
        if(host == null) return true;
        layer		= newParams.target;
        baseValue	= EngineCore.toFrameCount(this.params.duration);
        // Fills offset with the layer's current X and Y, the base that update() adds the distances
        // to.
        host.getLayerPosition(layer, offset);
        elapsed		= 0;
        return true;
    }
    // ------------------------------
    @Override
    public boolean update() {
        final AdvEngine host = manager.getHost();
        if(host == null) return false;
        final int count = getElapsed();
        // Also catches zero or negative duration, which snaps straight to the end and keeps the
        // divisions below from dividing by zero.
        if(count >= params.duration) {
            //確実に目標地点へ移動する。
            host.setLayerPosition(layer, (int) params.endPos[0], (int) params.endPos[1]);
            return false;
        }
        if(params.deltaX != 0) {
            // Example: deltaX -60, duration 300, 150 ms in gives -30; the int cast truncates
            // toward zero.
            double xx = (double)params.deltaX * ((double)count/(double)params.duration);
            host.setLayerX(layer, offset[0] + (int)xx);
        }

        if(params.value != 0) {
            double xx = (double)params.value * ((double)count/(double)params.duration);
            // Y is rounded up instead: value 45 at 110 of 300 ms gives 16.5, so 17.
            double yy = Math.ceil(xx);
            //切り上げによるくりかえしタイマーのループ時の計算のずれ
            host.setLayerY(layer, offset[1] + (int)yy);
        }
        return true;
    }
    // ------------------------------
    @Override
    public void resume() {
        super.resume();
        final AdvEngine host = manager.getHost();
        if(host != null) {
            host.setLayerPosition(layer, (int) params.endPos[0], (int) params.endPos[1]);
        }
        // Stopping after placing the layer means the manager no longer updates this effect.
        stop();
    }
    // ------------------------------
    /** Effectを解除します。 */
    @Override
    public void release() {
    }
    // ------------------------------
}
