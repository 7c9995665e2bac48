/*
 * Shows a full-screen white sprite drawn with additive blending and animates its alpha over the
 * effect's duration, giving a flash. start() rebuilds the sprite hidden, onStart() and play() show
 * it at its first alpha, update() moves the alpha toward its final value using the base class
 * progress, and resume() or release() hide or dispose it. Mode 1 ramps alpha up from 0 to
 * params.value and also enables the host effect layer; any other mode ramps down from 255 to 255
 * minus params.value with the layer off.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.BlendMode;
import jp.co.sellenix.androidlib.graphics.Sprite;

//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
//画面フラッシュエフェクト
//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
public class BlendEffect extends Effect {
    // ------------------------------
    // public fields
    // ------------------------------
    // ------------------------------
    // protected fields
    // ------------------------------
    // ------------------------------
    // private fields
    Sprite sprite = null;
    // ------------------------------

    public BlendEffect(EffectManager manager) {
        super(manager);
    }
    // ------------------------------
    @Override
    public final int getEffectType() { return 7; }
    // ------------------------------
    @Override
    public void onStart() {
        final AdvEngine host = manager.getHost();
        // A start with zero or negative duration made no sprite, so there is nothing to show.
        if(host == null || sprite == null) return;
        if(params.mode == 1) {
            // Mode 1 starts invisible and brightens; other modes start fully lit and dim.
            sprite.setAlpha(0);
        }
        else {
            sprite.setAlpha(255);
        }
        sprite.setBlendMode(BlendMode.Add);
        sprite.setEnabled(true);
        host.setEffectLayerAlpha(0xFF);
        host.setEffectLayerEnabled(params.mode == 1);
    }
    // ------------------------------
    @Override
    public boolean start(final EffectParams newParams) {
        // super.start() resets the timer and stores newParams, so resume() and stop() below act on
        // the new parameters: any sprite from the previous start gets the new final alpha and is
        // hidden, the host effect layer is switched off and running is cleared.
        super.start(newParams);
        resume();
        stop();
        final AdvEngine host = manager.getHost();
        if(host == null) return false;
        // Zero or negative duration creates no sprite, and onStart(), play() and update() then do
        // nothing.
        if(newParams.duration <= 0){
            return true;
        }
        // A new sprite is made on each start, disposing any sprite left from an earlier start.
        if(sprite != null) {
            sprite.destroy();
        }
        sprite = new Sprite();
        // Full logical viewport at the host base depth minus 3, the same depth MaskEffect uses for
        // its black cover sprite.
        sprite.initSize(EngineCore.viewport.getLogicalWidth(), EngineCore.viewport.getLogicalHeight(), host.getBaseDepth() - 3);
        sprite.setRgb(255, 255, 255);
        sprite.setOffset(0, 0);
        sprite.setBlendMode(BlendMode.Add);
        // Kept hidden until onStart() or play() sets its first alpha and enables it.
        sprite.setEnabled(false);
        return true;
    }
    // ------------------------------
    @Override
    public void play() {
        // Sets running and the start time; without it scaleByProgress() would return the unscaled
        // value in update().
        super.play();
        final AdvEngine host = manager.getHost();
        if(host == null || sprite == null) return;
        if(params.mode == 1) {
            sprite.setAlpha(0);
        }
        else {
            sprite.setAlpha(255);
        }
        sprite.setBlendMode(BlendMode.Add);
        sprite.setEnabled(true);
        host.setEffectLayerAlpha(0xFF);
        host.setEffectLayerEnabled(params.mode == 1);
    }
    // ------------------------------
    @Override
    public void stop() {
        super.stop();
        if(sprite != null){
            sprite.setEnabled(false);
        }
    }

    // ------------------------------
    @Override
    public boolean update() {
        final AdvEngine host = manager.getHost();
        if(host != null && sprite != null) {
            if(params.mode == 1) {
                // Example with value 255 and duration 500: at 250 ms scaleByProgress gives
                // 255*250/500 = 127, so alpha is 127 in mode 1 and 255 - 127 = 128 otherwise.
                sprite.setAlpha(scaleByProgress(params.value));
            }
            else {
                sprite.setAlpha(255 - scaleByProgress(params.value));
            }
            // isFinished() turns true once getElapsed() inside scaleByProgress() reaches the
            // duration, so the frame that draws the final alpha is the one that returns false and
            // lets the manager stop and release this effect.
            if(!isFinished()) {
                return true;
            }
        }
        // Without a host or sprite the effect reports itself done at once.
        return false;
    }
    // ------------------------------
    @Override
    public void resume() {
        super.resume();
        final AdvEngine host = manager.getHost();
        if(sprite != null) {
            //最終状態を反映
            if(params.mode == 1) {
                sprite.setAlpha(params.value);
            }
            else {
                sprite.setAlpha(255 - params.value);
            }
            // Hiding the sprite after setting its end alpha means nothing from this path is drawn
            // until play() or onStart() re-enables it with the starting alpha.
            sprite.setEnabled(false);
        }
        host.setEffectLayerEnabled(false);
    }
    // ------------------------------
    /** メモリ開放 */
    @Override
    public void release() {
        // The sprite is destroyed and nulled, so a later start() builds a new one and onStart(),
        // play() and update() do nothing until then.
        if(sprite != null) {
            sprite.destroy();
            sprite = null;
        }
        manager.getHost().setEffectLayerEnabled(false);
    }
    // ------------------------------
}
