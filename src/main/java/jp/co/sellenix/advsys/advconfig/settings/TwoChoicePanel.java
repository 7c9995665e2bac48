/*
 * Shows a two-choice setting drawn from one texture whose path is label: a frame, a highlight for
 * the current choice and a mark per choice. valueSource holds the choice as 0 or 1. mainLoop
 * accepts a touch on either choice box, which writes that choice at once. It also handles keys:
 * up/down moves between the choice row and the close entry (index choiceCount), left/right toggles
 * selectedIndex, and decide writes it to valueSource. updateSliders redraws the highlight and
 * marks from the value and calls reset unless refreshing is set. updateFocus sets refreshing
 * around its call so the frame it placed stays.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.input.event.TouchPosition;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.scene.BaseScene;

/**
 * コンフィグの二択項目パネルの表示
 *
 */
public class TwoChoicePanel extends ConfigPanelBase {
    /**
     * 背景やテキストのテクスチャパス.
     */
    private String label = "";

    /**
     * 背景やテキストのテクスチャ.
     */
    private Texture texture = null;

    /**
     * 背景画像.
     */
    private Sprite frameSprite = null;

    /**
     * 選択中の選択肢画像.
     */
    private Sprite labelSprite = null;

    /**
     * 選択肢ごとのマーク画像.
     */
    private Sprite[] choiceSprites = new Sprite[2];

    /**
     * 選択肢の数.
     */
    private int choiceCount = choiceSprites.length;

    /**
     * 選択肢の表示位置.
     */
    protected final int[][] choicePositions = { { 168, 251 }, { 407, 251 } };

    /**
     * 選択値の設置先.
     */
    private VolumeProperty valueSource;

    /**
     * コンストラクタ.
     * 
     * @param parent 親シーン
     * @param label ラベル
     * @param slider 選択値の設置先
     */
    public TwoChoicePanel(BaseScene parent, String label, VolumeProperty slider) {
        super(parent);
        this.label = label;
        this.valueSource = slider;
        for (int i = 0; i < 2; i++) {
            choiceSprites[i] = null;
        }
    }

    @Override
    protected void mainLoop() {
        while (canContinue()) {
            yieldNode();
            // タッチイベント
            TouchPosition t = EngineCore.sceneManager.getState().position;
            // Touches are checked every frame, whether the panel has key focus or not.
            if (t.valid) {
                int x = (int) t.x;
                int y = (int) t.y;
                // These boxes start at choicePositions and are 222x78, the same size as the
                // highlight clip. For example, a touch at (300, 280) falls in 168..390 and
                // 251..329, so it selects choice 0.
                int[] sx = { 168, 407 };
                int[] sy = { 251, 251 };
                int seleid = -1;
                // 二つの選択肢をクリックしたか判定
                for (int i = 0; i < 2; i++) {
                    if (x >= sx[i] && x <= sx[i] + 222 && y >= sy[i]
                            && y <= sy[i] + 78) {
                        EngineCore.soundManager.playEnterSe();
                        seleid = i;
                        break;
                    }
                }
                if (seleid >= 0) {
                    // The box index itself is stored, so valueSource is expected to hold 0 or 1.
                    // updateSliders then calls reset, which clears key focus.
                    valueSource.setValue(seleid);
                    updateSliders();
                }
            }
            KeyPadInputManager kinfo = EngineCore.renderState;
            if (kinfo != null) {
                if (focused == true) {
                    resetOnCancel();
                    updateFadeAlpha();
                    // 下キー・上キー
                    if (kinfo.isJustPressed(128)
                            || kinfo.isJustPressed(64)) {
                        EngineCore.soundManager.playCursorSe();
                        // Up and down act alike: from close they go to choice 1, and from either
                        // choice they go to close (index 2).
                        if (selectedIndex == choiceCount) {
                            selectedIndex = 1;
                        } else {
                            selectedIndex = choiceCount;
                        }
                        updateFocus();
                    }
                    // 項目選択中
                    if (selectedIndex != choiceCount) {
                        // Read before any toggle this frame, so decide compares the selection with
                        // the stored value.
                        int v = valueSource.getValue();
                        // 左キー
                        if (kinfo.isJustPressed(256)
                                || kinfo.isHeld(256)) {
                            EngineCore.soundManager.playCursorSe();
                            // Left and right both flip 0 and 1 with (i + 1) % 2; while held, the
                            // selection flips every frame.
                            selectedIndex = (selectedIndex + 1) % 2;
                            updateFocus();
                        }
                        // 右キー
                        if (kinfo.isJustPressed(512)
                                || kinfo.isHeld(512)) {
                            EngineCore.soundManager.playCursorSe();
                            selectedIndex = (selectedIndex + 1) % 2;
                            updateFocus();
                        }
                        // 決定キー
                        if (kinfo.isJustPressed(1)) {
                            EngineCore.soundManager.playEnterSe();
                            // 再更新
                            if (selectedIndex != v) {
                                valueSource.setValue(selectedIndex);
                                updateSliders();
                            }
                        }
                    } else {
                        // 終了ボタン選択時
                        if (kinfo.isJustPressed(1)) {
                            if (choiceCount == selectedIndex) {
                                break;
                            }
                        }
                    }
                }
                if (kinfo.isChanged()) {
                    if (focused == false) {
                        focused = true;
                        // Focus starts on the stored choice, so a 0 or 1 value lands the frame on
                        // that option.
                        selectedIndex = valueSource.getValue();
                    }
                    updateFocus();
                }
            }
        }
        EngineCore.soundManager.playCancelSe();
    }

    @Override
    protected void onFocusChanged(boolean focused, int oldFocus) {
        if (focused) {
            this.focused = true;
            // Same entry rule as gaining focus through input: the selection starts at the stored
            // choice.
            selectedIndex = valueSource.getValue();
            updateFocus();
        }
    }

    @Override
    protected void applyAlpha(int alpha) {
        if (frameSprite != null) {
            frameSprite.setAlpha(alpha);
        }
        if (labelSprite != null) {
            labelSprite.setAlpha(alpha);
        }
        for (int i = 0; i < this.choiceSprites.length; i++) {
            if (choiceSprites[i] != null) {
                choiceSprites[i].setAlpha(alpha);
            }
        }
        super.applyAlpha(alpha);
    }

    @Override
    protected boolean loadAssets() {
        boolean ret = false;
        // A null or blank path loads nothing and reports failure.
        if (label != null && label.trim().length() > 0) {
            texture = new Texture();
            texture.load(label);
            ret = loadBar(getLayer() - 2 - 2);
        }
        return ret;
    }

    @Override
    protected boolean createSprites() {
        // !ret is false, returned while either texture is still loading.
        boolean ret = true;

        if (frameSprite != null) {
            return ret;
        }

        if (!texture.isReady()) {
            return !ret;
        }

        if (!super.createSprites()) {
            return !ret;
        }

        int level = getLayer();
        int lowerHalf = level - 2;
        frameSprite = new Sprite();
        frameSprite.initTexture(texture, level);
        frameSprite.setClip(0, 0, 506, 337);
        frameSprite.setOffset(147, 45);
        frameSprite.setAlpha(getLevel());
        frameSprite.setEnabled(true);
        labelSprite = new Sprite();
        // The highlight and marks get no clip here; the updateSliders call at the end sets them
        // from the current value.
        labelSprite.initTexture(texture, lowerHalf);
        labelSprite.setAlpha(getLevel());
        labelSprite.setEnabled(true);
        int[] xpos = { 272, 496 };
        for (int i = 0; i < this.choiceSprites.length; i++) {
            choiceSprites[i] = new Sprite();
            choiceSprites[i].initTexture(texture, lowerHalf);
            choiceSprites[i].setOffset(xpos[i], 179);
            choiceSprites[i].setAlpha(getLevel());
            choiceSprites[i].setEnabled(true);
        }
        // This runs with refreshing false, so it also calls reset and hides the focus frame.
        updateSliders();
        return ret;
    }

    @Override
    protected void releaseSprites() {
        if (frameSprite != null) {
            frameSprite.release();
        }

        if (labelSprite != null) {
            labelSprite.release();
        }

        for (int i = 0; i < choiceSprites.length; i++) {
            if (choiceSprites[i] != null) {
                choiceSprites[i].release();
            }
            choiceSprites[i] = null;
        }

        if (texture != null) {
            texture.release();
        }

        frameSprite = null;
        labelSprite = null;
        texture = null;
        super.releaseSprites();
    }

    @Override
    protected void updateSliders() {
        // 状態をリセット
        if (!refreshing) {
            reset();
        }
        if (labelSprite != null) {
            Sprite s = labelSprite;
            // Case 0 takes the highlight clip at x 1, places it on choice 0 and gives choice 0 the
            // 446 mark clip and choice 1 the 478 clip. Case 1 uses the clip at x 224 and swaps the
            // marks. Any other value leaves the clips unchanged.
            switch (valueSource.getValue()) {
            case 0:
                s.setClip(1, 341, 222, 78);
                s.setOffset(this.choicePositions[0][0],
                        this.choicePositions[0][1]);
                choiceSprites[0].setClip(446, 341, 30, 29);
                choiceSprites[1].setClip(478, 341, 30, 29);
                break;
            case 1:
                s.setClip(224, 341, 222, 78);
                s.setOffset(this.choicePositions[1][0],
                        this.choicePositions[1][1]);
                choiceSprites[1].setClip(446, 341, 30, 29);
                choiceSprites[0].setClip(478, 341, 30, 29);
                break;
            }
        }
    }

    protected void updateFocus() {
        if (selectedIndex == choiceCount) {
            focusAt(FocusTarget2.FORCUS_CLOSE, this.closeX, this.closeY);
        } else if (selectedIndex != -1) {
            // The four-choice frame slot (222x78) fits the choice box size, so it is used for the
            // choice row.
            focusAt(FocusTarget2.FORCUS_FOURSELECT,
                    choicePositions[selectedIndex][0],
                    choicePositions[selectedIndex][1]);
        }
        // Without this flag, updateSliders would call reset, clearing focused and hiding the frame
        // that focusAt has just placed.
        refreshing = true;
        updateSliders();
        refreshing = false;
    }
}
