/*
 * Manages the focus frame shared by the config panels: it loads tex_bar, cuts four clipped sprites
 * from it (one per FocusTarget2 value, in enum order) and shows only the frame for the current
 * target at a given position. Subclasses call loadBar from loadAssets, then call
 * super.createSprites once their own textures are ready. Each frame, their loop calls focusAt and
 * updateFadeAlpha. The focused, selectedIndex and refreshing fields are read and written by
 * subclasses. reset clears focus and hides the frame; resetOnCancel triggers it from the cancel
 * input.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LinearScroller;
import jp.co.sellenix.androidlib.util.ScrollConfig;

/**
 * フォーカス枠の描画を行うコンフィグパネルの基底クラス.
 * 
 * @see FocusTarget2
 */
public abstract class ConfigPanelBase extends ConfigPage {

    /**
     * フォーカス枠のスプライトリスト.
     */
    protected Sprite[] sprites = null;

    /**
     * フォーカスステータス.
     */
    protected boolean focused = false;

    /**
     * 選択エントリのインデックス.
     */
    protected int selectedIndex = -1;

    /**
     * フォーカス枠の不透明度係数.
     */
    private float alpha = 0.7f;

    /**
     * スプライトオフセット.
     */
    private int spriteOffset = 0;

    /**
     * tex_barテクスチャ.
     */
    private Texture barTexture = null;

    /**
     * リフレッシュ中かどうか.
     */
    protected boolean refreshing = false;

    /**
     * フェード用タイマ
     */
    private LinearScroller fadeTimer = new LinearScroller(
            ScrollConfig.instance);

    /**
     * 各スプライトの適用する領域
     */
    int[][] spriteRects = { { 0, 229, 460, 78 }, { 264, 141, 222, 78 },
            { 462, 229, 38, 34 }, { 0, 308, 58, 57 } };

    /**
     * クローズボタンのX位置
     */
    protected int closeX = 580;

    /**
     * クローズボタンのY位置
     */
    protected int closeY = 56;

    /**
     * コンストラクタ.
     * 
     * @param parent 親シーン
     */
    public ConfigPanelBase(BaseScene parent) {
        super(parent);
    }

    /**
     * フォーカススプライトの設置.
     * 
     * @param target 設置先ターゲット番号 @see FocusTarget2
     */
    protected void setFocusSprite(FocusTarget2 target) {
        // This only enables the sprite for target and does not disable the others, so focusAt
        // hides all frames first. It does nothing before buildSprites has created the array.
        if (sprites != null) {
            switch (target) {
            case FORCUS_TWOSELECT:
                sprites[0].setEnabled(true);
                break;
            case FORCUS_FOURSELECT:
                sprites[1].setEnabled(true);
                break;
            case FORCUS_BAR:
                sprites[2].setEnabled(true);
                break;
            case FORCUS_CLOSE:
                sprites[3].setEnabled(true);
                break;
            }
        }
    }

    /**
     * フォーカスを設置するスプライトを選択.
     * 
     * @param target フォーカスターゲット種別 {@link FocusTarget2}
     * @param x x 位置指定
     * @param y y 位置指定
     */
    protected void focusAt(FocusTarget2 target, int x, int y) {
        // Hiding everything first leaves only the frame for target enabled.
        hideSprites();
        setFocusSprite(target);
        // This index follows the same enum-to-slot mapping as setFocusSprite and selects the
        // spriteRects row. For example, FORCUS_BAR gives index 2, so the 38x34 clip at (462, 229)
        // is placed at (x, y).
        int index = -1;
        switch (target) {
        case FORCUS_TWOSELECT:
            index = 0;
            break;
        case FORCUS_FOURSELECT:
            index = 1;
            break;
        case FORCUS_BAR:
            index = 2;
            break;
        case FORCUS_CLOSE:
            index = 3;
            break;
        }
        if (sprites != null && index >= 0) {
            sprites[index].setOffset(x, y);
        }
    }

    protected abstract void onFocusChanged(boolean focused, int oldFocus);

    @Override
    protected void applyAlpha(int alpha) {
        // The alpha argument is ignored. Subclasses apply it to their own sprites and then call
        // this, so any panel alpha change hides the focus frames.
        this.hideSprites();
    }

    @Override
    protected boolean createSprites() {
        boolean ret = false;
        // reset runs before the readiness check, so focus and selection are cleared even when this
        // returns false while tex_bar is still loading.
        reset();
        if (barTexture.isReady()) {
            this.buildSprites();
            this.hideSprites();
            // Restarts the fade timer with a zero-length 0-to-0 run, so later fades start from a
            // fixed state.
            fadeTimer.start(0, 0, 0);
            ret = true;
        }
        return ret;
    }

    /**
     * バーの読み込み.
     * 
     * @param sprite_base レイヤー設定
     */
    protected boolean loadBar(int sprite_base) {
        // Loading clears focus and selection, and stores sprite_base as the layer used by
        // buildSprites for every frame sprite.
        focused = false;
        selectedIndex = -1;
        spriteOffset = sprite_base;
        // Releases any earlier texture before replacing it, so a repeated load leaves only one
        // tex_bar texture held.
        if (barTexture != null) {
            barTexture.release();
        }
        barTexture = new Texture();
        barTexture.load("sys/cg/config/tex_bar.png");
        fadeTimer.start(0, 0, 0);
        return true;
    }

    @Override
    protected void releaseSprites() {
        hideSprites();
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    sprites[i].release();
                }
                sprites[i] = null;
            }
        }
        // Dropping the array makes the next buildSprites allocate a new set of four.
        sprites = null;
    }

    /**
     * フレームの構築.
     */
    protected void buildSprites() {
        if (barTexture != null) {
            if (sprites == null) {
                // The four slots match the four spriteRects rows and the four FocusTarget2 values.
                sprites = new Sprite[4];
            }
            for (int i = 0; i < sprites.length; i++) {
                if (barTexture != null) {
                    if (sprites[i] == null) {
                        sprites[i] = new Sprite();
                    }
                    sprites[i].initTexture(barTexture, spriteOffset);
                    sprites[i].setClip(this.spriteRects[i][0],
                            this.spriteRects[i][1], this.spriteRects[i][2],
                            this.spriteRects[i][3]);
                    // 255 × 0.7 = 178.5, which truncates to 178, so frames start at that fixed
                    // alpha and disabled.
                    sprites[i].setAlpha((int) (255 * alpha));
                    sprites[i].setEnabled(false);
                }
            }
        }
    }

    /**
     * フレームの非表示.
     */
    protected void hideSprites() {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                sprites[i].setEnabled(false);
            }
        }
    }

    /**
     * アルファ値の更新.
     */
    protected void updateFadeAlpha() {
        // This only runs while focused, and it reads sprites.length, so the frames must already be
        // built.
        if (focused) {
            if (fadeTimer.isDone()) {
                // When a run finishes, a new run of 400 is started with the end values 0/255 or
                // 255/0, chosen by whether valueAt(-1) equals 255.
                if (fadeTimer.valueAt(-1) == 255) {
                    fadeTimer.start(0, 255, 400);
                } else {
                    fadeTimer.start(255, 0, 400);
                }
            } else {
                fadeTimer.advance();
                for (int i = 0; i < sprites.length; i++) {
                    if (sprites[i] != null) {
                        // The timer value is scaled by the 0.7 factor; for example, 200 becomes
                        // 140.
                        sprites[i].setAlpha(((int) ((float) fadeTimer.currentValue() * alpha)));
                    }
                }
            }
        }
    }

    /**
     * 状態のリセット.
     */
    public void reset() {
        focused = false;
        selectedIndex = -1;
        hideSprites();
    }

    /**
     * キャンセルボタンが押された時の共通処理.
     */
    protected void resetOnCancel() {
        // Subclass loops handle keys only while focused. After reset, keys are ignored until the
        // next input change sets focus again.
        if (EngineCore.renderState.isJustPressed(2)) {
            reset();
        }
    }
}
