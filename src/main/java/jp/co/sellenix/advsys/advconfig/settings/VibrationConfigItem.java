/*
 * Builds a settings page with a drag-mode control and, when the owning TaskConfig allows it, a
 * vibration row. getInstance registers the controls and loads one texture. prepare creates a
 * background and three value sprites once that texture is ready, layoutSprites picks their clips
 * from stateD and flagOne in the shared save data, and release frees them. The drag hit area spans
 * two row positions, and onSelect treats focus index 0 separately.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * 設定画面の「ドラッグ・バイブレーション」タスク
 */
public class VibrationConfigItem extends KeyFocusPageBase {
    
    /**
     * Each adapter is built with this page as owner and edits the owner's config.
     */
    VolumeProperty dragSetting = new DragModeSetting(this);
    VolumeProperty vibrationSetting  = new VibrationSetting(this);

    
    
    /**
     * Loaded in getInstance. It is used by the background and by all three value sprites.
     */
    private Texture dragTexture = null;
    private Sprite dragSprite = null;
    /**
     * Slots 0 and 1 show the drag state; slot 2 shows the vibration state.
     */
    private Sprite[] vibrationSprites = null;
    private boolean vibrationEnabled = true;
    /**
     * Read once, when the page is constructed. The adapters and layoutSprites share this
     * reference.
     */
    SaveData config = SysSaveData.getInstance().footer;
    
    public VibrationConfigItem(BaseScene scene, Texture baseTexture, Sprite sprite) {
        super(scene, baseTexture, sprite);

        // Copies TaskConfig.visible when the scene is a TaskConfig; any other scene, or null,
        // leaves vibrationEnabled true.
        this.vibrationEnabled = scene != null && scene instanceof TaskConfig ? ((TaskConfig)scene).visible : true;
    }

    @Override
    protected void setAlpha(int param) {
        if(dragSprite != null) dragSprite.setAlpha(param);
        if (vibrationSprites != null) {
            for (int i = 0, icnt = vibrationSprites.length; i < icnt; i++) {
                if(vibrationSprites[i] != null) vibrationSprites[i].setAlpha(param);
            }
        }
        super.setAlpha(param);
    }

    @Override
    protected boolean getInstance() {
        // One hit area, 105 px tall, covers both drag rows, from y 43 to 148.
        addHitArea(new TwoChoicePanel(this, "sys/cg/config/tex_win_drag.png", dragSetting), 488, 43, 260, 105);//ドラッグモード
        if (this.vibrationEnabled) {
            // The vibration row at y 159 is registered only when vibrationEnabled is true.
            addHitArea(new TwoItemTask(this, "sys/cg/config/tex_win_vib.png", this.vibrationSetting, 20), 488, 159, 260, 47);;//バイブレーションモード
        }

        dragTexture = new Texture();
        // The texture load result becomes the method's result.
        return dragTexture.load("sys/cg/config/tex_main_sys.png");
    }

    @Override
    protected boolean prepare() {
        // The base class must prepare successfully before this page builds its own sprites.
        if (!super.prepare()) return false;
        
        // dragSprite serves as the built-once marker, so calls after a success return true without
        // creating sprites again.
        if (dragSprite != null) return true;

        // While the texture is not ready, this returns false and creates nothing.
        if (dragTexture.isReady()) {
            int baseLayer = this.getBaseLayer();

            // 背景画像
            dragSprite = new Sprite();
            dragSprite.initTexture(dragTexture, baseLayer);
            dragSprite.setClip(0, 0, 714, 358);
            dragSprite.setOffset(43, 32);
            dragSprite.setAlpha(0x00);
            dragSprite.setEnabled(true);

            // 設定値表示用画像
            int spriteLayer = this.getSpriteLayer();
            Texture textures[] = {dragTexture,dragTexture,dragTexture};
            // The vibration sprite is always created but left disabled when vibration is off. That
            // way layoutSprites still finds a non-null slot 2 and does not abort.
            boolean enables[] = {true, true, this.vibrationEnabled};
            vibrationSprites = new Sprite[textures.length];
            for (int i = 0, icnt = vibrationSprites.length; i < icnt; i++) {
                vibrationSprites[i] = new Sprite();
                vibrationSprites[i].initTexture(textures[i], spriteLayer);
                vibrationSprites[i].setAlpha(0x00);
                vibrationSprites[i].setEnabled(enables[i]);
            }

            return true;
        }

        return false;
    }

    @Override
    protected void layoutSprites() {

        // Nothing is placed until prepare has built the sprites.
        if (vibrationSprites == null) return;
        
        // A single missing slot aborts the layout before any sprite is updated.
        for (int i = 0, icnt = vibrationSprites.length; i < icnt; i++) {
            if (vibrationSprites[i] == null) {
                LogUtil.error("TaskPageText::fixConfigItemSprite() スプライトが初期化されてません");
                return;
            }
        }

        {
            Sprite sprite = vibrationSprites[0];
            sprite.setOffset(496, 52);//ドラッグ固定
            // Both drag sprites read the same stateD, so they always switch together.
            if (this.config.stateD == 0) {
                sprite.setClip(1, 360, 168, 29);
            } else {
                sprite.setClip(172, 360, 168, 29);
            }
        }
        {
            Sprite sprite = vibrationSprites[1];
            sprite.setOffset(496, 110);//ドラッグ変更
            if (this.config.stateD == 0) {
                sprite.setClip(515, 360, 168, 29);
            } else {
                sprite.setClip(343, 360, 168, 29);
            }
        }
        {
            Sprite sprite = vibrationSprites[2];
            sprite.setOffset(497, 168);//バイブレーション
            // flagOne true selects the clip at x 1; false selects the clip at x 60.
            if (this.config.flagOne) {
                sprite.setClip(1, 392, 56, 29);
            } else {
                sprite.setClip(60, 392, 56, 29);
            }
        }
    }

    @Override
    protected boolean release() {

        // Each reference is set to null after it is closed, so a repeated release closes nothing
        // twice.
        if (dragSprite != null) {
            dragSprite.close();
        }
        dragSprite = null;

        if (vibrationSprites != null) {
            for (int i = 0, icnt = vibrationSprites.length; i < icnt; i++) {
                if(vibrationSprites[i] != null) vibrationSprites[i].close();
                vibrationSprites[i] = null;
            }
            vibrationSprites = null;
        }
        // Sprites are closed before the texture they were initialised from is released.
        if (dragTexture != null) {
            dragTexture.release();
        }
        dragTexture = null;

        return super.release();
    }
    
    @Override
    protected void onSelect() {
        // Acts only when focus is not yet active. Index 0, the drag control, gets the drag focus
        // mode at a fixed position (486, 41), whether or not focusEnabled is set.
        if (this.focusActive == false) {
            if(this.focusIndex == 0) {
                //先頭のドラッグ項目が選択されている場合
                this.clearFocus();
                this.setFocus(FocusTarget.FORCUS_DRACK);
                this.setFocusPos(3, 486, 41);
            }else {
                // Later rows read itemLefts and rowTops one slot further on, which matches the
                // drag hit area taking up two row positions.
                if (this.focusIndex >= 0 && this.focusEnabled) {
                    this.clearFocus();
                    //カーソル移動のキーイベントの動作方法設定
                    this.setFocus(FocusTarget.FORCUS_ITEM);
                    this.setFocusPos(2, this.itemLefts[this.focusIndex + 1],
                            this.rowTops[this.focusIndex + 1]);
                }
            }
        }
    }
    

}
