/*
 * Builds a slider page with up to four volume rows, chosen by an AudioScope. The constructor fills
 * volumeSettings with adapters in display order. getInstance registers one shared MultiSliderTask
 * over every row's hit area and loads the page texture. prepare creates a background and one bar
 * sprite per row, and layoutSprites sizes each bar from its adapter's value before calling
 * refreshDisplay on the save data. release frees the sprites and texture.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * 設定画面の「音声」タスク
 */
public class VolumeConfigItem extends KeyFocusPageBase {

    /**
     * The number of live entries at the front of volumeSettings. It stays 0 for an unrecognised
     * scope, which leaves the page without rows.
     */
    private int volumeCount = 0;
    /**
     * Four fixed slots; entries at or beyond volumeCount stay null.
     */
    private VolumeProperty[] volumeSettings = new VolumeProperty[4];
    private VolumeProperty masterVolumeSetting     = new MasterVolumeSetting(this);
    private VolumeProperty bgmVolumeSetting        = new BgmVolumeSetting(this);
    private VolumeProperty seVolumeSetting         = new SeVolumeSetting(this);
    private VolumeProperty voiceVolumeSetting      = new VoiceVolumeSetting(this);
    /**
     * Used in slot 0 instead of voiceVolumeSetting when the TaskConfig scene reports
     * hasSaveChanged().
     */
    private VolumeProperty fadeVolumeSetting       = new NoOpHandler(this);
    
    private Texture texture = null;
    private Sprite baseSprite = null;
    private Sprite[] sliderSprites = null;
    /**
     * Copied onto the MultiSliderTask in getInstance. It is set true only for a TaskConfig scene
     * whose hasSaveChanged() is true and whose scope is ALL or VOICE_BGM_SE.
     */
    private boolean active = false;
    SaveData config = SysSaveData.getInstance().footer;
    
    public VolumeConfigItem(BaseScene scene, AudioScope type, Texture baseTexture, Sprite sprite) {
        super(scene, baseTexture, sprite);

        this.active = false;
        // This local copy lets the substitution below change only the slot assignment; the field
        // keeps its VoiceVolumeSetting.
        VolumeProperty voiceVolumeSetting = this.voiceVolumeSetting;
        if (scene != null && scene instanceof TaskConfig) {
            TaskConfig configScene = (TaskConfig)scene;
            if (configScene.hasSaveChanged()) {
                //先頭項目の設定を差し替える
                voiceVolumeSetting = this.fadeVolumeSetting;

                // Only ALL and VOICE_BGM_SE place the substituted adapter in a slot. BGM_SE and
                // BGM_SE_SYS never use it.
                if (type == AudioScope.ALL || type == AudioScope.VOICE_BGM_SE) {
                    this.active = true;
                }else {
                    this.active = false;
                }
            }
        }

        //項目種類ごとの音量選択設定数
        switch(type) {
        // Slot order is display order, top to bottom. For ALL: voice (or the substitute), then
        // bgm, then se, then master.
        case ALL:
        {
            volumeCount = 4;
            volumeSettings[0] = voiceVolumeSetting;
            volumeSettings[1] = bgmVolumeSetting;
            volumeSettings[2] = seVolumeSetting;
            volumeSettings[3] = masterVolumeSetting;
            break;
        }
        case VOICE_BGM_SE:
        {
            volumeCount = 3;
            volumeSettings[0] = voiceVolumeSetting;
            volumeSettings[1] = bgmVolumeSetting;
            volumeSettings[2] = seVolumeSetting;
            break;
        }
        case BGM_SE:
        {
            volumeCount = 2;
            volumeSettings[0] = bgmVolumeSetting;
            volumeSettings[1] = seVolumeSetting;
            break;
        }
        case BGM_SE_SYS:
        {
            volumeCount = 3;
            volumeSettings[0] = bgmVolumeSetting;
            volumeSettings[1] = seVolumeSetting;
            volumeSettings[2] = masterVolumeSetting;
            break;
        }
        default:
        {
            // The error is logged only in debug mode; volumeCount stays 0.
            if(EngineCore.debugMode) LogUtil.error("ボリュームのタイプが未知");
            break;
        }
        }
        
    }

    @Override
    protected void setAlpha(int param) {
        if (baseSprite != null) baseSprite.setAlpha(param);
        if (sliderSprites != null) {
            for (int i = 0, icnt = sliderSprites.length; i < icnt; i++) {
                if(sliderSprites[i] != null) sliderSprites[i].setAlpha(param);
            }
        }
        super.setAlpha(param);
    }
    
    @Override
    protected boolean getInstance() {
        // One task instance receives the settings of every row. It is added once per row, so each
        // row's hit area routes to it.
        MultiSliderTask task = new MultiSliderTask(this, volumeCount, volumeSettings, getTexture());
        task.active = this.active;
        boolean result = false;

        //連続で呼出し
        int[] itemYs = new int[] {43, 101, 159, 217};
        // Row tops step by 58 px, and the itemYs.length bound keeps the loop inside the table.
        for(int i = 0; i < volumeCount && i < itemYs.length; i++) {
            addHitArea(task, 488, itemYs[i], 260, 47);
        }
        texture = new Texture();
        // The texture load result becomes the method's result.
        if (texture.load("sys/cg/config/tex_main_vol.png"))result = true;

        return result;
    }

    @Override
    protected boolean prepare() {
        
        // The base class must prepare successfully before this page builds its own sprites.
        if (!super.prepare()) return false;

        boolean result = false;
        // baseSprite serves as the built-once marker.
        if (baseSprite != null) return true;

        if (texture.isReady()) {
            int baseLayer = this.getBaseLayer();
            
            // 背景画像
            baseSprite = new Sprite();
            baseSprite.initTexture(texture, baseLayer);
            baseSprite.setClip(0,0, 714, 358);
            baseSprite.setOffset(43, 32);
            baseSprite.setAlpha(0x00);
            baseSprite.setEnabled(true);
            
            // スライダー画像
            if(this.volumeCount > 0) {
                int spriteLayer = this.getSpriteLayer();

                sliderSprites = new Sprite[this.volumeCount];
                // The bars draw from the page texture returned by getTexture(), not from the
                // background texture.
                Texture bar = getTexture();
                for (int i = 0, icnt = sliderSprites.length; i < icnt; i++) {
                    sliderSprites[i] = new Sprite();
                    sliderSprites[i].initTexture(bar, spriteLayer);
                    sliderSprites[i].setAlpha(0x00);
                    sliderSprites[i].setEnabled(true);
                }
            }
            
            result = true;
        }

        return result;
    }

    @Override
    protected void layoutSprites() {
        // Nothing is placed until prepare has built the sprites.
        if (sliderSprites == null) return;

        // A single missing slot aborts the layout before refreshDisplay is called.
        for (int i = 0, icnt = sliderSprites.length; i < icnt; i++) {
            if (sliderSprites[i] == null) {
                LogUtil.error("TaskPageText::fixConfigItemSprite() スプライトが初期化されてません");
                return;
            }
        }

        //配置位置の設定
        int[] sliderYs = new int[] {58, 116, 174, 232};
        // The loop stops at the first empty adapter slot.
        for(int i = 0; i < sliderSprites.length && this.volumeSettings[i] != null && sliderSprites[i] != null; i++) {
            Sprite sprite = sliderSprites[i];

            int value = this.volumeSettings[i].getValue();

            sprite.setOffset(495, sliderYs[i]);
            // Maps 0–255 to a width of 0–246 px. 255 gives 246, and 128 gives 31488 / 255 = 123
            // after truncation.
            sprite.setClip(1,1, value * 246 / 255, 16);
        }
        // Reached on every layout pass that finds all sprites present, whether or not any value
        // changed.
        this.config.refreshDisplay();
    }

    @Override
    protected boolean release() {
        // Each reference is set to null after it is closed, so a repeated release closes nothing
        // twice.
        if (baseSprite != null) {
            baseSprite.close();
        }
        baseSprite = null;

        if (sliderSprites != null) {
            for (int i = 0, icnt = sliderSprites.length; i < icnt; i++) {
                if(sliderSprites[i] != null) sliderSprites[i].close();
                sliderSprites[i] = null;
            }
            sliderSprites = null;
        }

        if (texture != null) {
            texture.release();
        }
        texture = null;

        return super.release();
    }

    @Override
    protected void onSelect() {
        // Acts only when focus is not yet active, focus is enabled and a row index is set. It
        // moves the cursor to that row's stored position and switches to item focus.
        if (this.focusActive == false && this.focusEnabled && this.focusIndex >= 0) {
            this.clearFocus();
            //カーソル移動のキーイベントの動作方法設定
            this.setFocusPos(2, this.itemLefts[this.focusIndex], this.rowTops[this.focusIndex]);
            this.setFocus(FocusTarget.FORCUS_ITEM);
        }
    }

}
