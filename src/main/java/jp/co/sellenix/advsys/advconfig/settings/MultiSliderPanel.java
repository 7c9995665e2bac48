/*
 * Shows a background image with four sliders, each bound to one entry of values, plus a close
 * button at index optionCount. loadAssets starts loading the background and tex_bar, and
 * createSprites builds the bar, knob and background sprites once both are ready. It also registers
 * a SliderBar and a decrease and increase button per row with ticker. mainLoop reads keys each
 * frame: up/down cycles selectedIndex over 0..optionCount, and left/right move the selected value
 * in steps of 2 within 0..100. The decide key on the close entry ends the loop. updateFocus
 * redraws the sliders from values and then moves the focus frame onto the selected knob or the
 * close button.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.androidlib.ui.widget.Widget;

/**
 * コンフィグのスライダー項目を含むパネル.
 *
 * SliderBarを使用した4つの項目を表示する。
 * 下地画像＋項目ごとのスライダーで構成され、
 * 項目名などは下地画像に内包されている。
 */
public class MultiSliderPanel extends ConfigPanelBase {

    /**
     * 下地画像に使用するテクスチャパス.
     */
    private String texturePath = "";

    /**
     * スライダー値の設置先リスト.
     * 無指定の場合は項目の更新を行わない。
     */
    private VolumeProperty[] values = null;

    /**
     * 共通のスライダー画像が書き込まれているテクスチャ.
     */
    private Texture optionTexture = null;

    /**
     * 下地画像のテクスチャ.
     */
    private Texture labelTexture = null;

    /**
     * 下地画像.
     */
    private Sprite headerSprite = null;

    /**
     * スライダーのバー画像.
     */
    private Sprite[] valueBarSprites = new Sprite[4];

    /**
     * スライダーのつまみ画像.
     */
    private Sprite[] valueKnobSprites = new Sprite[4];

    /**
     * スライダーの登録数.
     */
    private int optionCount = 4;

    /**
     * 最大値.
     */
    private final int maxValue = 100;

    /**
     * コンストラクタ.
     * 
     * @param parent 親シーン
     * @param texturePath 下地画像に使用するテクスチャのパス
     * @param values スライダー値の設置先リスト
     * @param optionTexture 共通のスライダー画像が書き込まれているテクスチャ
     */
    public MultiSliderPanel(BaseScene parent, String texturePath, VolumeProperty[] values, Texture optionTexture) {
        super(parent);
        this.texturePath = texturePath;
        this.values = values;
        this.optionTexture = optionTexture;
    }

    @Override
    protected void mainLoop() {
        // Runs one iteration per frame until canContinue() turns false or the close button is
        // confirmed; the close sound plays on either exit.
        while (canContinue()) {
            yieldNode();
            KeyPadInputManager kinfo = EngineCore.renderState;
            if (kinfo != null) {
                // Keys are handled only while focused; the input-change check below is what first
                // gives focus.
                if (focused == true) {
                    resetOnCancel();
                    updateFadeAlpha();
                    // 下キー
                    if (kinfo.isJustPressed(128)) {
                        EngineCore.soundManager.playCursorSe();
                        // Wraps from the close entry back to the first slider, e.g. (4 + 1) % 5 =
                        // 0.
                        selectedIndex = (selectedIndex + 1)
                                % (optionCount + 1);
                        updateFocus();
                    }
                    // 上キー
                    if (kinfo.isJustPressed(64)) {
                        EngineCore.soundManager.playCursorSe();
                        // Java's % keeps the sign, so moving up from 0 gives -1 % 5 = -1, which
                        // the next check turns into optionCount (the close entry).
                        selectedIndex = (selectedIndex - 1)
                                % (optionCount + 1);
                        if (selectedIndex < 0) {
                            selectedIndex = (optionCount);
                        }
                        updateFocus();
                    }
                    // Indexes below optionCount are slider rows; optionCount itself is the close
                    // button.
                    if (selectedIndex < optionCount) {
                        // 左キー
                        if (kinfo.isJustPressed(256)
                                || kinfo.isHeld(256)) {
                            // Because a held key also counts, the value drops 2 per frame while
                            // held, clamped at 0; for example, 1 becomes -1 and then 0.
                            int val = values[selectedIndex].getValue() - 2;
                            if (val < 0) {
                                val = 0;
                            }
                            values[selectedIndex].setValue(val);
                            updateFocus();
                        }
                        // 右キー
                        if (kinfo.isJustPressed(512)
                                || kinfo.isHeld(512)) {
                            // Clamped to maxValue; for example, 99 + 2 = 101 becomes 100.
                            int val = values[selectedIndex].getValue() + 2;
                            if (val > maxValue) {
                                val = maxValue;
                            }
                            values[selectedIndex].setValue(val);
                            updateFocus();
                        }
                    } else {
                        // 閉じるボタン選択時の決定キー
                        if (kinfo.isJustPressed(1)) {
                            // Leaving the loop here still plays the cancel sound after it.
                            break;
                        }
                    }
                }
                // The first input change while unfocused takes focus on slider 0. Later changes
                // just refresh sliders and focus.
                if (kinfo.isChanged()) {
                    if (focused == false) {
                        focused = true;
                        selectedIndex = 0;
                    }
                    updateFocus();
                }
            }
        }
        EngineCore.soundManager.playCancelSe();
    }

    @Override
    protected void onFocusChanged(boolean focused, int oldFocus) {
        // Only gaining focus is handled; a loss of focus leaves state as it is.
        if (focused) {
            this.focused = true;
            selectedIndex = 0;
            updateFocus();
        }
    }

    @Override
    protected void applyAlpha(int alpha) {
        if (headerSprite != null) {
            headerSprite.setAlpha(alpha);
        }

        if (valueBarSprites != null) {
            int v = valueBarSprites.length;

            for (int i = 0; i < v; i++) {
                if (valueBarSprites[i] != null) {
                    valueBarSprites[i].setAlpha(alpha);
                }
            }
        }

        if (valueKnobSprites != null) {
            int v = valueKnobSprites.length;

            for (int i = 0; i < v; i++) {
                if (valueKnobSprites[i] != null) {
                    valueKnobSprites[i].setAlpha(alpha);
                }
            }
        }

        // Called last, so the focus frames are hidden after the panel's own sprites take the new
        // alpha.
        super.applyAlpha(alpha);
    }

    @Override
    protected boolean loadAssets() {
        boolean ret = false;
        // A null or blank path loads nothing and reports failure.
        if (texturePath != null && texturePath.trim().length() > 0) {
            labelTexture = new Texture();
            labelTexture.load(texturePath);
            // The focus frames use layer getLayer() - 4, below the bars (getLayer() - 2) and knobs
            // (getLayer() - 3) in numeric order.
            ret = loadBar(getLayer() - 2 - 2);
        }
        return ret;
    }

    @Override
    protected boolean createSprites() {
        // A non-null header means the sprites were already built, so repeated calls return true
        // without rebuilding.
        if (headerSprite != null) {
            return true;
        }

        // Returns false until the label texture is ready; super.createSprites adds the same wait
        // for tex_bar.
        if (!labelTexture.isReady()) {
            return false;
        }

        if (!super.createSprites()) {
            return false;
        }

        int level = getLayer();
        int lowerHalf = level - 2;
        headerSprite = new Sprite();
        headerSprite.initTexture(labelTexture, level);
        headerSprite.setClip(0, 0, 506, 337);
        headerSprite.setOffset(147, 45);
        headerSprite.setAlpha(getLevel());
        headerSprite.setEnabled(true);
        // Bars sit 20 pixels below their knobs (146 vs 126, and so on), with rows spaced 60 pixels
        // apart.
        int[] height = { 146, 206, 266, 326 };
        for (int i = 0; i < valueBarSprites.length; i++) {
            valueBarSprites[i] = new Sprite();
            valueBarSprites[i].initTexture(optionTexture, lowerHalf);
            valueBarSprites[i].setClip(1, 1, 246, 16);
            valueBarSprites[i].setOffset(344, height[i]);
            valueBarSprites[i].setAlpha(getLevel());
            valueBarSprites[i].setEnabled(true);
        }
        int[] height2 = { 126, 186, 246, 306 };
        for (int i = 0; i < valueKnobSprites.length; i++) {
            valueKnobSprites[i] = new Sprite();
            valueKnobSprites[i].initTexture(optionTexture, lowerHalf - 1);
            valueKnobSprites[i].setClip(249, 1, 39, 36);
            valueKnobSprites[i].setOffset(328, height2[i]);
            valueKnobSprites[i].setAlpha(getLevel());
            valueKnobSprites[i].setEnabled(true);
        }

        // スライダーと増減ボタンの登録
        ticker.releaseAll();
        int[] y = { 126, 186, 246, 306 };
        // Two button slots per row: slot 2i is the decrease button at x 302, and slot 2i+1 is the
        // increase button at x 595.
        Widget[] buttons = new Widget[valueBarSprites.length * 2];
        int[] binitpos = { 136, 196, 256, 316 };
        for (int i = 0; i < valueBarSprites.length; i++) {
            try {
                // The 39x36 size and x 328 match the knob clip and its start position, and 240
                // matches the knob travel 328..568 used in updateSliders.
                SliderBar s = new SliderBar(this, this, values[i], 39, 36,
                        328, y[i], 240);
                s.setMinMax(0, 100);
                s.setValue(values[i].getValue());
                ticker.add(s);
                buttons[i * 2 + 0] = new DecreaseButton(this, this, values[i], s,
                        302, binitpos[i], 36, 36);
                buttons[i * 2 + 1] = new IncreaseButton(this, this, values[i], s,
                        595, binitpos[i], 36, 36);
            } catch (Exception e) {
                // A failure on one row is printed only in debug mode; the loop goes on with the
                // remaining rows.
                if (EngineCore.debugMode) {
                    e.printStackTrace();
                }
            }
        }
        for (int i = 0; i < buttons.length; i++) {
            ticker.add(buttons[i]);
        }
        return true;
    }

    @Override
    protected void releaseSprites() {
        // Widgets are released before the sprites. optionTexture came from the constructor and is
        // not released here.
        ticker.releaseAll();
        if (headerSprite != null) {
            headerSprite.release();
        }
        if (valueBarSprites != null) {
            int v = valueBarSprites.length;

            for (int i = 0; i < v; i++) {
                if (valueBarSprites[i] != null) {
                    valueBarSprites[i].release();
                }
                valueBarSprites[i] = null;
            }
        }
        if (valueKnobSprites != null) {
            int v = valueKnobSprites.length;

            for (int i = 0; i < v; i++) {
                if (valueKnobSprites[i] != null) {
                    valueKnobSprites[i].release();
                }
                valueKnobSprites[i] = null;
            }
        }

        if (labelTexture != null) {
            labelTexture.release();
        }

        headerSprite = null;
        labelTexture = null;
        // Releases the focus frames last.
        super.releaseSprites();
    }

    @Override
    protected void updateSliders() {
        // Without values there is nothing to read, so sprites keep their last clip and position.
        if (values == null) {
            LogUtil.error("コンフィグの値設定用のConfigIndexConverterがnullです");
            return;
        }
        for (int i = 0; i < 4; i++) {
            int[] y = { 126, 186, 246, 306 };
            Sprite s = this.valueBarSprites[i];
            Sprite k = this.valueKnobSprites[i];
            int r = values[i].getValue();
            if (s != null) {
                // Bar width scales with the value over 246 pixels; for example, 50 gives 50 × 246
                // / 100 = 123.
                s.setClip(1, 1, r * 246 / 100, 16);
            }
            if (k != null) {
                // The knob x is value × 246 / 100 + 325, clamped to 328..568. For example, 0 gives
                // 325, clamped to 328; 50 gives 448; 100 gives 571, clamped to 568.
                int newX = (r * 246) / 100 + 328 - 3;
                if (newX <= 328) {
                    newX = 328;
                } else if (newX >= 568) {
                    newX = 568;
                }
                k.setOffset(newX, y[i]);
            }
        }
    }

    protected void updateFocus() {
        // Sliders are updated first, so the knob positions read below are already current.
        updateSliders();
        if (selectedIndex == optionCount) {
            focusAt(FocusTarget2.FORCUS_CLOSE, this.closeX, this.closeY);
        } else if (selectedIndex != -1) {
            // The focus frame is placed at the selected knob's current offset, so it follows the
            // knob as the value changes.
            focusAt(FocusTarget2.FORCUS_BAR,
                    valueKnobSprites[selectedIndex].getX(),
                    valueKnobSprites[selectedIndex].getY());
        }
    }
}
