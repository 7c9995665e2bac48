/*
 * Builds a six-row settings page. getInstance registers one hit-area control per row, each bound
 * to a VolumeProperty adapter that edits the shared SaveData, and it loads the textures. prepare
 * then creates a background sprite and six value sprites once the main texture is ready.
 * layoutSprites chooses each value sprite's clip from the current config fields, and release
 * closes the sprites and textures. prepare depends on getInstance having created mainTexture.
 * textScope and windowScope are fixed in the constructor and select the control variants for the
 * font row and the text-colour row.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * 設定画面の「メッセージウィンドウ」タスク
 */
public class MessageWindowConfigItem extends KeyFocusPageBase {
    
    /**
     * Each adapter is built with this page as owner and edits the owner's config, so the adapters
     * and the sprites always see the same save data.
     */
    VolumeProperty skipSetting = new SkipModeSetting(this);
    /**
     * Despite its field name, this is a two-way adapter over cursorStyle.
     */
    VolumeProperty textSizeSetting = new ReadSkipSetting(this);
    VolumeProperty windowColorSetting = new WindowColorSetting(this);
    VolumeProperty textColorSetting = new TextColorSetting(this);
    /**
     * A two-way adapter over flagFour. It is used for the text-colour row only when textScope is
     * not ALL.
     */
    VolumeProperty textColorItemSetting = new VoiceSetting(this);
    
    /**
     * Handed as one array to a MultiSliderPanel, in the order skipState, stateA, stateB,
     * alphaLevel, with each value scaled to 0–100.
     */
    VolumeProperty[] windowColorComponentSettings = new VolumeProperty[] {
        new WindowRedSetting(this),
        new WindowGreenSetting(this),
        new WindowBlueSetting(this),
        new WindowAlphaSetting(this),
    };
    
    /**
     * Loaded in getInstance. It is shared by the background sprite and by five of the six value
     * sprites.
     */
    private Texture mainTexture = null;
    private Sprite baseSprite = null;
    private Sprite[] itemSprites = null;
    private Texture barTexture = null;
    private Sprite extraSprite = null;
    /**
     * Read once, when the page is constructed. Every adapter and layoutSprites reach the save data
     * through this reference.
     */
    SaveData config = SysSaveData.getInstance().footer;
    /**
     * Both defaults are overwritten by the constructor.
     */
    private TextScope textScope = TextScope.ALL;
    private FileSelectScope windowScope = FileSelectScope.ALL;
    
    public MessageWindowConfigItem(BaseScene scene, TextScope textScope, FileSelectScope windowScope, Texture baseTexture,
            Sprite sprite) {
        super(scene, baseTexture, sprite);
        this.textScope = textScope;
        this.windowScope = windowScope;
    }

    @Override
    protected void setAlpha(int param) {
        // The sprites are null before prepare succeeds and after release, which is why each one is
        // checked.
        if (baseSprite != null) baseSprite.setAlpha(param);
        if (itemSprites != null) {
            for (int i = 0, icnt = itemSprites.length; i < icnt; i++) {
                if(itemSprites[i] != null) itemSprites[i].setAlpha(param);
            }
        }
        super.setAlpha(param);
    }

    @Override
    protected boolean getInstance() {
        // Rows are added top to bottom at a 58 px pitch (43, 101, 159, 217, 275, 333). Every row
        // is at x 488 and measures 260 by 47.
        addHitArea(new ChoiceTask(this, "sys/cg/config/tex_win_skip.png", skipSetting), 488, 43, 260, 47);              //メッセージスキップ
        addHitArea(new SpeedSliderPanel(this, getTexture()), 488, 101, 260, 47);                                    //メッセージスピード
        addHitArea(new ChoiceTask(this, "sys/cg/config/tex_win_textsize.png", textSizeSetting), 488, 159, 260, 47); //文字サイズ
 
        // Both font menus edit fontChoice through the same WindowColorSetting; only the menu class
        // differs by windowScope.
        if(windowScope == FileSelectScope.ALL) {
            addHitArea(new FontSelectMenu(this, windowColorSetting), 488, 217, 260, 47); //フォント
        }else {
            addHitArea(new FontSelectSmallMenu(this, windowColorSetting), 488, 217, 260, 47); //フォント
        }
        
        addHitArea(new MultiSliderPanel(this, "sys/cg/config/tex_win_wincolor.png", this.windowColorComponentSettings, getTexture()), 488, 275, 260, 47); //ウィンドウカラー

        // ALL uses the four-way TextColorSetting. Any other scope uses VoiceSetting, which also
        // clears flagThree on every write.
        if(textScope == TextScope.ALL) {
            addHitArea(new FontPreviewMenu(this, "sys/cg/config/tex_win_textcolor.png", textColorSetting), 488, 333, 260, 47); //文字色
        }else {
            addHitArea(new ChoiceTask(this, "sys/cg/config/tex_win_textcolor.png", textColorItemSetting), 488, 333, 260, 47); //文字色(アイテムのみ)
        }
        
        //メインテーブルの確保
        mainTexture = new Texture();
        // If this load fails, the method returns before barTexture is created, so barTexture stays
        // null; release allows for that.
        if(!mainTexture.load("sys/cg/config/tex_main_text.png")) return false;

        //バーメータ用テクスチャの確保
        barTexture  = new Texture();
        // The bar texture's load result becomes the method's result.
        return barTexture.load("sys/cg/config/tex_bar.png");
    }

    @Override
    protected boolean prepare() {
        // The base class must prepare successfully before this page builds its own sprites.
        if (!super.prepare()) return false;
        
        // baseSprite serves as the built-once marker, so calls after a success return true without
        // creating sprites again.
        if (baseSprite != null) return true;

        // While the main texture is not ready, this returns false and creates nothing, so no
        // sprite is left half built.
        if (mainTexture.isReady()) {
            int baseLayer = this.getBaseLayer();

            // 背景画像
            baseSprite = new Sprite();
            baseSprite.initTexture(mainTexture, baseLayer);
            baseSprite.setClip(0, 0, 714, 358);
            baseSprite.setOffset(43, 32);
            // Sprites start fully transparent; setAlpha later sets all of them to the same value.
            baseSprite.setAlpha(0x00);
            baseSprite.setEnabled(true);

            // 設定値表示用画像
            int spriteLayer = this.getSpriteLayer();
            // The slot order must match layoutSprites. Slot 1, the speed row, draws from the page
            // texture returned by getTexture(); every other slot draws from mainTexture.
            Texture textures[] = {mainTexture, getTexture(), mainTexture, mainTexture, mainTexture, mainTexture};
            itemSprites = new Sprite[textures.length];
            for (int i = 0, icnt = itemSprites.length; i < icnt; i++) {
                itemSprites[i] = new Sprite();
                itemSprites[i].initTexture(textures[i], spriteLayer);
                itemSprites[i].setAlpha(0x00);
                itemSprites[i].setEnabled(true);
            }
            return true;
        }

        return false;
    }

    @Override
    protected void layoutSprites() {
        // Nothing is placed until prepare has built the sprites.
        if (itemSprites == null) return;
        
        // A single missing slot aborts the layout before any sprite is updated.
        for (int i = 0, icnt = itemSprites.length; i < icnt; i++) {
            if (itemSprites[i] == null) {
                LogUtil.error("TaskPageText::fixConfigItemSprite() スプライトが初期化されてません");
                return;
            }
        }

        {
            Sprite sprite = itemSprites[0];
            sprite.setOffset(496, 52);//メッセージスキップ
            // windowStyle 0 selects the 113-wide clip; any other value selects the 83-wide clip.
            if (this.config.windowStyle == 0) {
                sprite.setClip(1, 360, 113, 29);
            } else {
                sprite.setClip(117, 360, 83, 29);
            }
        }
        {
            Sprite sprite = itemSprites[1];
            sprite.setOffset(495, 116);//メッセージスピード
            // The bar width shrinks as speedValue grows: 0 gives 246 px, 50 gives 123, and 100
            // gives 0. Integer division truncates, so 33 gives 67 * 246 / 100 = 164.
            sprite.setClip(1, 1, (100 - this.config.speedValue) * 246 / 100, 16);
        }
        {
            Sprite sprite = itemSprites[2];
            sprite.setOffset(496, 168);//文字サイズ
            if (this.config.cursorStyle == 0) {
                sprite.setClip(263, 360, 30, 29);
            } else {
                sprite.setClip(203, 360, 57, 29);
            }
        }
        {
            Sprite sprite = itemSprites[3];
            sprite.setOffset(496, 226);//文字装飾
            // fontChoice values 0, 1 and 2 each have their own clip; 3 or any other value falls to
            // the last clip.
            if (this.config.fontChoice == 0) {
                sprite.setClip(203, 360, 57, 29);
            } else if (this.config.fontChoice == 1) {
                sprite.setClip(356, 360, 164, 29);
            } else if (this.config.fontChoice == 2) {
                sprite.setClip(523, 360, 110, 29);
            } else {
                sprite.setClip(1, 392, 160, 29);
            }
        }
        {
            Sprite sprite = itemSprites[4];
            sprite.setOffset(496, 283);   //ウィンドウカラー
            sprite.setClip(475, 392, 242, 30);
            // The strip is tinted with the raw 0–255 values of skipState, stateA and stateB, so it
            // follows the first three colour sliders.
            sprite.setRgb(this.config.skipState, this.config.stateA, this.config.stateB);
        }
        {
            Sprite sprite = itemSprites[5];
            sprite.setOffset(497, 342); //文字色
            // The order of the tests mirrors TextColorSetting: both flags first, then flagFour
            // only, then flagThree only, then neither. Both flags must be tested first because
            // that case also passes each single-flag test.
            if (this.textScope == TextScope.ALL) {
                if (this.config.flagFour && this.config.flagThree) {
                    sprite.setClip(117, 360, 83, 29);
                } else if (this.config.flagFour) {
                    sprite.setClip(164, 392, 165, 29);
                } else if (this.config.flagThree) {
                    sprite.setClip(332, 392, 141, 29);
                } else {
                    sprite.setClip(636, 360, 55, 29);
                }
            }else {
                // The reduced scope looks only at flagFour, matching the two states that
                // VoiceSetting writes.
                if (this.config.flagFour) {
                    sprite.setClip(164, 392, 165, 29);
                }else {
                    sprite.setClip(636, 360, 55, 29);//文字色（アイテムのみ）
                } 
            }
        }
    }

    @Override
    protected boolean release() {
        // Each reference is set to null after it is closed, so a repeated release closes nothing
        // twice.
        if (baseSprite != null) {
            baseSprite.close();
        }
        baseSprite = null;

        if (itemSprites != null) {
            for (int i = 0, icnt = itemSprites.length; i < icnt; i++) {
                if(itemSprites[i] != null) itemSprites[i].close();
                itemSprites[i] = null;
            }
            itemSprites = null;
        }
        // Sprites are closed before the textures they were initialised from are released.
        if (mainTexture != null) {
            mainTexture.release();
        }
        mainTexture = null;
        if (barTexture != null) {
            barTexture.release();
        }
        barTexture = null;

        return super.release();
    }
    
    @Override
    protected void onSelect() {
        // Acts only when focus is not yet active, focus is enabled and a row index is set. It then
        // moves the cursor to that row's stored left and top and switches to item focus.
        if (this.focusActive == false && this.focusEnabled && this.focusIndex >= 0) {
            this.clearFocus();
            //カーソル移動のキーイベントの動作方法設定
            this.setFocusPos(2, this.itemLefts[this.focusIndex], this.rowTops[this.focusIndex]);
            this.setFocus(FocusTarget.FORCUS_ITEM);
        }
    }
}
