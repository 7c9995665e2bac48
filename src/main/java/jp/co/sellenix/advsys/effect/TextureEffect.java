/*
 * Drives a TileStrip built on the host's screen texture, passing it a progress value that grows
 * from 0 to params.value over the duration. start() fits the strip to the whole texture and lays
 * out its tiles; onStart() and play() set progress 0, with onStart() also turning rendering on,
 * and update() applies the scaled progress until finished. stop() turns rendering off, resume()
 * applies the final value and release() resets the strip.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.TileStrip;

//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
//全体魔法演出
//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
public class TextureEffect extends Effect {
    // ------------------------------
    // public fields
    // ------------------------------
    // ------------------------------
    // private fields
    // ------------------------------
    private TileStrip 		strip 			= new TileStrip();		//!< Tiler
    // ------------------------------
    public TextureEffect(EffectManager manager) {
        super(manager);
        strip.reset();
    }
    // ------------------------------
    @Override
    public int getEffectType() { return 4; }
    // ------------------------------
    public void onStart() {
        strip.applyProgress(0);
        strip.render(true);
    }
    // ------------------------------
    @Override
    public boolean start(final EffectParams newParams) {
        super.start(newParams);
        ////
        final AdvEngine host = manager.getHost();
        if(host == null) return false;
        // Only type 4 requests are accepted; the base start() has already stored them.
        if(newParams.type != 4) return false;

        final Texture source = host.getScreenTexture();

        // Without a screen texture the start fails and the strip keeps its previous setup.
        if(source == null) {
            return false;
        }
        int srcWidth	= source.getWidth();
        int srcHeight	= source.getHeight();
        //テクスチャはエンジンから取得したものを使用
        strip.setTexture(source, host.getBaseDepth());

        //全体画面
        strip.setOffset(0,0);
        // Source rectangle and size both equal the full texture, so the strip maps it one to one.
        strip.setSource(0,0,srcWidth,srcHeight);
        strip.setSize(srcWidth, srcHeight);
        strip.layoutTiles();
        return true;
    }
    // ------------------------------
    @Override
    public void play() {
        super.play();
        strip.applyProgress(0);
    }
    // ------------------------------
    @Override
    public void stop() {
        super.stop();
        if(strip != null) strip.render(false);
    }
    // ------------------------------
    /** スキャン演出を行います。*/
    @Override
    public boolean update() {
        // Example: value 255, duration 800, 200 ms in gives progress 63.
        final int offset = scaleByProgress(params.value);
        //スキャン演出実行
        strip.applyProgress(offset);
        return !isFinished();
    }
    // ------------------------------
    @Override
    public void resume() {
        super.resume();
        // The strip is left at full progress; unlike update(), this also switches off the host
        // effect layer.
        strip.applyProgress(params.value);
        manager.getHost().setEffectLayerEnabled(false);
    }
    // ------------------------------
    /** メモリ開放 */
    @Override
    public void release() {
        // release() does not turn strip rendering off itself; endFinished() calls stop() just
        // before it, which does.
        manager.getHost().setEffectLayerEnabled(false);
        strip.reset();
    }

    // ------------------------------
}
