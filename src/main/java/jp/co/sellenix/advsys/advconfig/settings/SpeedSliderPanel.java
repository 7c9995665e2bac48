/*
 * Shows one text-speed slider over a fixed background, plus a close button at index lastIndex. The
 * slider reads and writes the game config through SpeedValueAdapter, which inverts the stored
 * speed. loadAssets starts loading the background and tex_bar, and createSprites builds the frame,
 * bar and knob sprites once both are ready. It also registers one SliderBar and a decrease and
 * increase button. mainLoop switches selectedIndex between the slider (0) and close (1), changes
 * the value by 1 per frame with left/right within 0..100, and ends on decide at close. updateFocus
 * redraws the slider and then places the focus frame.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.scene.BaseScene;

/**
 * コンフィグのテキスト速度スライダーを含むパネル.
 *
 * SliderBarを使用した1つの項目を表示する。
 * 下地画像＋スライダーで構成される。
 */
public class SpeedSliderPanel extends ConfigPanelBase {

    /**
     * スライダー画像のテクスチャ.
     */
    private Texture tileTexture = null;

    /**
     * 下地画像のテクスチャ.
     */
    private Texture backgroundTexture = null;

    /**
     * 下地画像.
     */
    private Sprite frameSprite = null;

    /**
     * バー画像.
     */
    private Sprite barSprite = null;

    /**
     * つまみ画像.
     */
    private Sprite knobSprite = null;

    /**
     * スライダーの登録数.
     */
    private int lastIndex = 1;

    /**
     * ゲームコンフィグ.
     */
    SaveData gameConfig = SysSaveData.getInstance().footer;

    /**
     * スライダー値の設置先.
     */
    VolumeProperty valueSource = new SpeedValueAdapter(this);

    /**
     * コンストラクタ.
     *
     * @param scene 親シーン
     * @param background スライダー画像のテクスチャ
     */
    public SpeedSliderPanel(BaseScene scene, Texture background) {
        super(scene);
        // This texture holds the bar and knob images and is not released by this panel.
        this.tileTexture = background;
    }

    @Override
    protected void mainLoop() {
        while (canContinue()) {
            yieldNode();
            KeyPadInputManager kinfo = EngineCore.renderState;
            if (kinfo != null) {
                if (focused == true) {
                    resetOnCancel();
                    updateFadeAlpha();
                    // 下キー
                    if (kinfo.isJustPressed(128)) {
                        EngineCore.soundManager.playCursorSe();
                        // With lastIndex 1, this toggles: (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0.
                        selectedIndex = (selectedIndex + 1) % (lastIndex + 1);
                        updateFocus();
                    }
                    // 上キー
                    if (kinfo.isJustPressed(64)) {
                        EngineCore.soundManager.playCursorSe();
                        // From 0 this gives -1 % 2 = -1, which wraps to the close entry.
                        selectedIndex = (selectedIndex - 1) % (lastIndex + 1);
                        if (selectedIndex < 0) {
                            selectedIndex = lastIndex;
                        }
                        updateFocus();
                    }
                    if (selectedIndex < lastIndex) {
                        // 左キー
                        if (kinfo.isJustPressed(256)
                                || kinfo.isHeld(256)) {
                            // A held key repeats every frame, so the value changes by 1 per frame,
                            // clamped to 0..100.
                            int val = valueSource.getValue() - 1;
                            if (val < 0) {
                                val = 0;
                            }
                            valueSource.setValue(val);
                            updateFocus();
                        }
                        // 右キー
                        if (kinfo.isJustPressed(512)
                                || kinfo.isHeld(512)) {
                            int val = valueSource.getValue() + 1;
                            if (val > 100) {
                                val = 100;
                            }
                            valueSource.setValue(val);
                            updateFocus();
                        }
                    } else {
                        // 閉じるボタン選択時の決定キー
                        if (kinfo.isJustPressed(1)) {
                            if (lastIndex == selectedIndex) {
                                break;
                            }
                        }
                    }
                }
                if (kinfo.isChanged()) {
                    if (focused == false) {
                        focused = true;
                        selectedIndex = 0;
                    }
                    updateFocus();
                }
            }
        }
        // Plays on every exit from the loop, whether canContinue() ended it or close was
        // confirmed.
        EngineCore.soundManager.playCancelSe();
    }

    @Override
    protected void onFocusChanged(boolean focused, int oldFocus) {
        if (focused) {
            this.focused = true;
            selectedIndex = 0;
            updateFocus();
        }
    }

    @Override
    protected void applyAlpha(int alpha) {
        if (frameSprite != null) {
            frameSprite.setAlpha(alpha);
        }

        if (barSprite != null) {
            barSprite.setAlpha(alpha);
        }

        if (knobSprite != null) {
            knobSprite.setAlpha(alpha);
        }

        super.applyAlpha(alpha);
    }

    @Override
    protected boolean loadAssets() {
        backgroundTexture = new Texture();
        backgroundTexture.load("sys/cg/config/tex_win_textspeed.png");
        // The focus frame layer is four below the panel layer, while the bar uses layer - 2 and
        // the knob layer - 3.
        return loadBar(getLayer() - 2 - 2);
    }

    @Override
    protected boolean createSprites() {
        boolean ret = false;
        // Already built, so later calls succeed without rebuilding.
        if (frameSprite != null) {
            return true;
        }

        // Returns false until both the background and, through super, tex_bar are ready.
        if (!backgroundTexture.isReady()) {
            return ret;
        }

        if (!super.createSprites()) {
            return ret;
        }

        int level = getLayer();
        int lowerHalf = level - 2;
        frameSprite = new Sprite();
        frameSprite.initTexture(backgroundTexture, level);
        frameSprite.setClip(0, 0, 506, 337);
        frameSprite.setOffset(147, 45);
        frameSprite.setAlpha(getLevel());
        frameSprite.setEnabled(true);
        barSprite = new Sprite();
        barSprite.initTexture(tileTexture, lowerHalf);
        barSprite.setClip(1, 1, 246, 16);
        barSprite.setOffset(276, 221);
        barSprite.setAlpha(getLevel());
        barSprite.setEnabled(true);
        knobSprite = new Sprite();
        knobSprite.initTexture(tileTexture, lowerHalf - 1);
        knobSprite.setClip(249, 1, 39, 36);
        knobSprite.setOffset(260, 201);
        knobSprite.setAlpha(getLevel());
        knobSprite.setEnabled(true);

        // スライダーと増減ボタンの登録
        try {
            ticker.releaseAll();
            // The position 260,201 and the size 39x36 match the knob sprite; 240 matches the knob
            // travel 260..500 in updateSliders.
            SliderBar s = new SliderBar(this, this, valueSource, 39, 36, 260,
                    201, 240);
            s.setMinMax(0, 100);
            s.setValue(valueSource.getValue());
            ticker.add(s);
            DecreaseButton btnminus = new DecreaseButton(this, this, valueSource, s, 235, 210, 36,
                    36);
            IncreaseButton btnplus = new IncreaseButton(this, this, valueSource, s, 526, 210, 36,
                    36);
            ticker.add(btnminus);
            ticker.add(btnplus);
        } catch (Exception e) {
            if (EngineCore.debugMode) {
                e.printStackTrace();
            }
        }
        // Returns true even when the widget setup above threw, since the exception is only printed
        // in debug mode.
        ret = true;
        return ret;
    }

    @Override
    protected void releaseSprites() {
        // Widgets are released before the sprites; tileTexture belongs to the caller and stays
        // loaded.
        ticker.releaseAll();
        if (frameSprite != null) {
            frameSprite.release();
        }

        if (barSprite != null) {
            barSprite.release();
        }

        if (knobSprite != null) {
            knobSprite.release();
        }

        barSprite = null;
        knobSprite = null;

        if (backgroundTexture != null) {
            backgroundTexture.release();
        }

        frameSprite = null;
        backgroundTexture = null;
        super.releaseSprites();
    }

    @Override
    protected void updateSliders() {
        // r is the inverted value from SpeedValueAdapter, not the raw speedValue.
        int r = valueSource.getValue();
        int y = 201;
        int x = 260;
        if (barSprite != null) {
            // Bar width scales over 246 pixels; for example, 40 gives 98.
            barSprite.setClip(1, 1, r * 246 / 100, 16);
        }

        if (knobSprite != null) {
            // The knob x is r × 246 / 100 + 257, clamped to 260..500. For example, 0 gives 257,
            // clamped to 260; 50 gives 380; 100 gives 503, clamped to 500.
            int newX = (r * 246) / 100 + 257;
            if (newX <= x) {
                newX = x;
            } else if (newX >= 500) {
                newX = 500;
            }
            knobSprite.setOffset(newX, y);
        }
    }

    protected void updateFocus() {
        updateSliders();
        if (selectedIndex == lastIndex) {
            focusAt(FocusTarget2.FORCUS_CLOSE, this.closeX, this.closeY);
        } else if (selectedIndex != -1) {
            // The focus frame goes to the knob offset that updateSliders has just set.
            focusAt(FocusTarget2.FORCUS_BAR, knobSprite.getX(),
                    knobSprite.getY());
        }
    }
}
