/*
 * Plays a curtain transition from a mask image split into a 4 by 4 grid of 32 by 32 pixel cells,
 * drawn across the logical viewport by a QuadSprite one cell at a time. start() builds a black
 * cover sprite and begins loading the mask; prepare() initialises the renderer only on a call made
 * after the texture is ready. update() steps the cell index from 0 to 15 in mode 0 or from 15 to 0
 * in mode 1, and at the end turns off the host effect layer and, in mode 0 only, calls the host's
 * finishMaskEffect().
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.QuadSprite;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
//カーテン演出
//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
public class MaskEffect extends Effect{
    // ------------------------------
    // public fields
    // ------------------------------
    // ------------------------------
    // protected fields
    // ------------------------------
    // ------------------------------
    // private fields
    Texture 	mask 			= null;
    /**
     * One full-screen black cover sprite, kept in slot 0.
     */
    Sprite      sprites[]		= null;
    boolean 	maskLoaded		= false;
    QuadSprite	maskRenderer	= null;
    int			columns			= 0;

    // ------------------------------

    /** コンストラクタ */
    public MaskEffect(final EffectManager manager){
        super(manager);
        final int blockWidth	= EngineCore.viewport.getLogicalWidth()/32;
        final int blockHeight	= EngineCore.viewport.getLogicalHeight()/32;
        sprites 				= new Sprite[1];
        columns 				= blockWidth;
    }
    // ------------------------------
    @Override
    public int getEffectType() { return 6; }
    // ------------------------------
    public void onStart() {
        final AdvEngine host = manager.getHost();
        // The effect layer is shown for mode 0 and hidden for mode 1.
        if(params.mode == 0) {
            host.setEffectLayerEnabled(true);
        }
        else {
            host.setEffectLayerEnabled(false);
        }

        if(maskRenderer != null) {
            maskRenderer.setEnabled(true);
        }
    }
    // ------------------------------
    @Override
    public boolean start(final EffectParams newParams) {
        newParams.duration *= 1;
        super.start(newParams);
        final AdvEngine host = manager.getHost();
        if(host == null) return false;
        // Other types are refused, though super.start() has already replaced the stored
        // parameters.
        if(newParams.type != 6) return false;

        //ブロック作成
        for(int n = 0; n < sprites.length; n++) {
            // A sprite left from an earlier start is disposed before its slot is reused.
            if(sprites[n] != null) {
                sprites[n].destroy();
            }
            // Black, full viewport, at the host base depth minus 3, below the mask renderer at
            // minus 1; in mode 1 it is shown at once so the screen starts covered.
            sprites[n] = new Sprite();
            sprites[n].initSize(EngineCore.viewport.getLogicalWidth(), EngineCore.viewport.getLogicalHeight(), host.getBaseDepth() - 3);
            sprites[n].setRgb(0,0,0);
            sprites[n].setOffset(0,0);
            if(params.mode == 1) {
                sprites[n].setEnabled(true);
            }
        }
        // Without a screen texture no mask is loaded and false is returned, though the cover
        // sprite was already made.
        if(host.getScreenTexture() != null) {
            maskLoaded = false;
            mask = new Texture();
            // This first prepare() only starts loading the mask image and never touches
            // maskRenderer, which is why the renderer can still be created after it; later
            // prepare() calls need it non-null.
            prepare();
            if(params.mode == 0) {
            }
            if(maskRenderer == null) maskRenderer = new QuadSprite();
            return true;
        }
        return false;
    }
    // ------------------------------
    @Override
    public void play() {
        super.play();
        manager.getHost();
        if(maskRenderer != null) maskRenderer.setEnabled(true);
        // The cover sprite is hidden once the mask starts drawing.
        if(sprites[0] != null) sprites[0].setEnabled(false);
    }
    // ------------------------------
    @Override
    public void stop() {
        super.stop();
        if(maskRenderer != null) maskRenderer.setEnabled(false);
        if(sprites != null){
            if(sprites[0] != null) sprites[0].setEnabled(false);
        }
    }
    // ------------------------------
    @Override
    public boolean update() {
        final int offset;
        if(this.params.mode == 0) {
            // Mode 0 runs the cells 0 to 15 with progress, mode 1 runs them backwards.
            offset = scaleByProgress(15);
        }
        else
        {
            offset = 15 - scaleByProgress(15);
        }

        //Texture切り替え

        int xx = (offset % 4) * 32 ;
        int yy = (offset / 4) * 32;

        // Cell index to region: offset 6 is column 6 % 4 = 2 and row 6 / 4 = 1, so the region
        // starts at 64, 32; offset 15 gives 96, 96.
        maskRenderer.setRegion(xx, yy, 32, 32);

        // The last cell is set before this check, so the final frame is in place when the effect
        // ends.
        if(isFinished()) {
            AdvEngine host = manager.getHost();
            host.setEffectLayerEnabled(false);
            if(this.params.mode == 0) {
                host.finishMaskEffect();
            }
        }
        return !isFinished();
    }
    // ------------------------------
    @Override
    public void resume() {
        super.resume();
        final AdvEngine host = manager.getHost();
        if(host != null) {
            // Same end actions as a finished update(), then every sprite and the renderer are
            // hidden.
            host.setEffectLayerEnabled(false);
            if(this.params.mode == 0) {
                host.finishMaskEffect();
            }
        }
        if(sprites != null){
            for(int i = 0; i < sprites.length; i++) {
                sprites[i].setEnabled(false);
            }
        }
        if(maskRenderer != null) {
            maskRenderer.setEnabled(false);
        }
    }
    // ------------------------------
    /** メモリ開放 */
    @Override
    public void release() {
        // Sprites, renderer and mask texture are all disposed and nulled, so the next start() has
        // to create and load them again.
        if(sprites != null){
            for(int n = 0; n < sprites.length; n++) {
                sprites[n].destroy();
                sprites[n] = null;
            }
        }
        final AdvEngine host = manager.getHost();
        if(host != null) host.setEffectLayerEnabled(false);

        if(maskRenderer != null) {
            maskRenderer.destroy();
            maskRenderer = null;
        }
        if(mask != null) {
            mask.release();
            mask = null;
        }
    }
    // ------------------------------
    /** マスク画像を読み込み、描画の準備を行います。 */
    @Override
    public boolean prepare() {
        boolean loaded = false;
        // Two phases: the first call starts the load and sets maskLoaded; calls after that wait
        // for the texture and then initialise the renderer.
        if(maskLoaded) {
            final boolean standby = mask.isReady();
            if(standby) {
                final AdvEngine host = manager.getHost();

                //Texture切り替え
                int index;

                if(this.params.mode != 0) {
                    // The first cell matches what update() shows at zero progress: 15 for mode 1,
                    // 0 for mode 0.
                    index = 15;
                }
                else
                {
                    index = 0;
                }

                int xx = (index % 4) * 32 ;
                int yy = (index / 4) * 32;

                maskRenderer.init(mask, EngineCore.viewport.getLogicalWidth(), EngineCore.viewport.getLogicalHeight(), host.getBaseDepth() - 1);
                maskRenderer.setRegion(xx, yy, 32, 32);
                maskRenderer.setGridSize(20, 12);
                maskRenderer.setEnabled(true);
                loaded = true;
            }
        }
        else {
            final String path1 = "sys/mask/mask00.png";
            loaded = mask.load(path1);
            if(loaded) {
                maskLoaded = true;
                // Even when the texture is ready at once and true is returned, the renderer is not
                // initialised in this call; that happens only on a later call.
                loaded = mask.isReady();
            }
        }
        return loaded;
    }
    // ------------------------------
}
