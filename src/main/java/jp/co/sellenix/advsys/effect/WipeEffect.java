/*
 * Runs a wipe with a WaveGridSprite built on the host's screen texture, setting its phase and
 * alpha together to one value on each update(). The sprite is made on the first successful start()
 * and reused by later starts, still built on the texture it was first given, until release()
 * destroys it. Mode 0 moves the value from 0 up to 255 and other modes move it from 255 down to 0.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.graphics.WaveGridSprite;

//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
//全体魔法演出
//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
public class WipeEffect extends Effect{
    // ------------------------------
    // public fields
    // ------------------------------
    // ------------------------------
    // protected fields
    // ------------------------------
    // ------------------------------
    // private fields
    Texture						texture		= null;
    Sprite						sprites[]	= null;
    boolean						ready2		= false;
    /**
     * onStart(), play(), update() and resume() require this to exist, so a start() that gets past
     * the texture check must come first.
     */
    WaveGridSprite 				wipe 		= null;
    int							count       = 0;

    // ------------------------------
    public WipeEffect(EffectManager manager) {
        super(manager);
    }
    // ------------------------------
    @Override
    public int getEffectType() { return 5; }
    // ------------------------------
    public void onStart() {
        wipe.setEnabled(true);
    }
    // ------------------------------
    @Override
    public boolean start(final EffectParams newParams) {
        super.start(newParams);
        final AdvEngine host = manager.getHost();
        if(host == null) return false;
        // Only type 5 requests are accepted.
        if(newParams.type != 5) return false;

        final Texture source = host.getScreenTexture();

        if(source == null) {
            return false;
        }

        // The host effect layer is switched off while the wipe runs.
        host.setEffectLayerEnabled(false);
        int srcWidth	= source.getWidth();
        int srcHeight	= source.getHeight();
        // Built only once; a later start() reuses it without binding the new screen texture.
        if(wipe == null) {
            wipe = new WaveGridSprite();
            // Drawn at the host base depth minus 1 and hidden until play() or onStart().
            wipe.init(source, srcWidth,srcHeight,host.getBaseDepth() - 1);
            wipe.setGridSize(1, 40);
            wipe.setEnabled(false);
        }
        return true;
    }
    // ------------------------------
    @Override
    public void play() {
        super.play();
        int bright = 255;
        // Initial phase and alpha match update() at zero progress: 0 for mode 0, 255 otherwise.
        if(this.params.mode == 0) {
            bright = 0;
        }
        else
        {
            bright = 255;
        }
        wipe.setPhase(bright);
        wipe.setAlpha(bright);
        wipe.setEnabled(true);
    }
    // ------------------------------
    @Override
    public void stop() {
        super.stop();
        if(wipe != null) wipe.setEnabled(false);
        if(sprites != null){
            if(sprites[0] != null) sprites[0].setEnabled(false);
        }
    }
    // ------------------------------
    /** スキャン演出を行います。*/
    @Override
    public boolean update() {
        int index;
        if(params.mode == 0) {
            // Example: duration 1000, 400 ms in gives 255*400/1000 = 102 in mode 0 and 153 in
            // other modes.
            index = scaleByProgress(255);
        }
        else {
            //フレーム取得
            index =  255 - scaleByProgress(255);
        }

        wipe.setPhase(index);
        wipe.setAlpha(index);

        return !isFinished();
    }
    // ------------------------------
    @Override
    public void resume() {
        // The clock jumps to the end, but the sprite is hidden rather than set to its end phase.
        super.resume();
        final AdvEngine host = manager.getHost();
        if(sprites != null){
            for(int i = 0; i < sprites.length; i++) {
                sprites[i].setEnabled(false);
            }
        }
        wipe.setEnabled(false);
    }
    // ------------------------------
    /** メモリ開放 */
    @Override
    public void release() {
        if(sprites != null){
            for(int n = 0; n < sprites.length; n++) {
                sprites[n].destroy();
                sprites[n] = null;
            }
        }
        // Destroyed and nulled so the next start() builds a fresh one from the current screen
        // texture.
        if(wipe != null) {
            wipe.destroy();
            wipe = null;
        }
        if(texture != null) {
            texture.release();
        }
    }
    // ------------------------------
}
