/*
 * Fades the host effect layer: the layer is turned on at full alpha, then each update() lowers its
 * alpha by params.value scaled by elapsed progress, reaching 255 minus value at the end. start()
 * only stores parameters and leaves the layer off at its final alpha; onStart() or play() turn it
 * back on at 255, and resume() or release() switch it off.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvEngine;

//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
//画面フェードエフェクト
//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
public class FadeEffect extends Effect {
    // ------------------------------
    // public fields
    // ------------------------------
    // ------------------------------
    // protected fields
    // ------------------------------
    // ------------------------------
    // private fields
    // ------------------------------
    // ------------------------------

    public FadeEffect(EffectManager manager) {
        super(manager);
    }
    // ------------------------------
    @Override
    public final int getEffectType() { return 1; }
    // ------------------------------
    public void onStart() {
        final AdvEngine host = manager.getHost();
        if(host == null) return;

        host.setEffectLayerAlpha(0xFF);
        host.setEffectLayerEnabled(true);
    }
    // ------------------------------
    @Override
    public boolean start(final EffectParams newParams) {
        super.start(newParams);

        // resume() here moves the clock to the end and leaves the layer at its final alpha,
        // switched off; stop() then clears running.
        resume();

        stop();
        final AdvEngine host = manager.getHost();
        if(host == null) return false;
        if(newParams.type != 1 && newParams.duration <= 0) {
        }
        return true;
    }
    // ------------------------------
    @Override
    public void play() {
        super.play();
        final AdvEngine host = manager.getHost();
        if(host == null) return;
        host.setEffectLayerAlpha(0xFF);
        host.setEffectLayerEnabled(true);
    }
    // ------------------------------
    @Override
    public boolean update() {
        final AdvEngine host = manager.getHost();
        if(host != null) {
            // With value 255 and duration 1000, 500 ms in gives offset 127 and a layer alpha of
            // 128.
            final int offset = scaleByProgress(params.value);
            //フェード実行
            host.setEffectLayerAlpha(0xFF - offset);
            if(!isFinished()) {
                return true;
            }
        }
        // Without a host the fade counts as done at once.
        return false;
    }
    // ------------------------------
    @Override
    public void resume() {
        super.resume();
        final AdvEngine host = manager.getHost();
        //停止状態
        host.setEffectLayerAlpha(0xFF - params.value);
        host.setEffectLayerEnabled(false);
    }
    // ------------------------------
    /** メモリ開放 */
    @Override
    public void release() {
        manager.getHost().setEffectLayerEnabled(false);
    }

    // ------------------------------
}
