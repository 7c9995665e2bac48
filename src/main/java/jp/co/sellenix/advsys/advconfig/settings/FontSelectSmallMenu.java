/*
 * Shows a three-choice font panel (values 0 to 2) with a close button, following the same flow as
 * the four-choice menu but without a custom font cell. Touching a cell or selecting it with keys
 * writes a changed value to the VolumeProperty after buffering the system save footer. For values
 * 1 and 2 it posts engine message 88 when the font file is missing. A stored value with no cell
 * leaves the selection at -1 and the cursor where it is. The cursor is re-read every third frame,
 * and sprites come from one fixed texture once it is loaded.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import java.io.File;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.input.event.TouchPosition;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 *----------------------------------------------
 * フォント選択メニュー
 *----------------------------------------------
 */
public class FontSelectSmallMenu extends ConfigPanelBase
{
    /**
     * Public tables of four entries each, one more than the option cells in this panel.
     */
    public static String[] fontArchiveNames = { "", "ipag00302.zip", "ipam00302.zip", "./" };
    public static String[] fontFileNames = { "", "ipag.ttf", "ipam.ttf", "./" };

    //====================================================================================

    private Texture backgroundTexture = null;
    private Sprite panelSprite = null;
    private Sprite cursorSprite = null;
    /**
     * The system save footer, buffered before each change of the setting.
     */
    private SaveData fontSwitcher = SysSaveData.getInstance().footer;
    /**
     * Close index. From cells 0 to 2 the keys jump straight to it, so 3 is never reached that way.
     */
    private int closeIndex = 4;
    /**
     * Three cells: two on the top row and value 2 alone at the bottom left.
     */
    protected final int[][] optionPositions = { { 168, 158 }, { 407, 158 },
                                                { 168, 251 } };
    private VolumeProperty fontConfig;

    //====================================================================================

    public FontSelectSmallMenu(BaseScene parent, VolumeProperty fontPref)
    {
        super(parent);
        fontConfig = fontPref;
    }

    /**
     * Only values 0 to 2 can report true: 0 needs no file, and 1 and 2 check the font file under
     * sdRootPath. Anything else, including 3, gives false.
     */
    private boolean isFontInstalled(int type)
    {
        if (type < 0)
        {
            return false;
        }
        if (type == 0)
        {
            return true;
        }
        String path = null;
        switch (type)
        {
        default:
            break;

        case 1:
            path = EngineCore.sdRootPath + "fonts/ipam.ttf";
            break;

        case 2:
            path = EngineCore.sdRootPath + "fonts/ipag.ttf";
            break;
        }
        if (path != null)
        {
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    //====================================================================================

    @Override
    protected void mainLoop()
    {
        // Counts 0, 1, 2 and wraps, so the cursor is refreshed from the stored value on one pass
        // in three.
        int frame = 0;
        while (this.canContinue())
        {
            this.yieldNode();

            // スライダーの状態を取得
            if (frame == 0)
            {
                // refreshing is set so this periodic refresh skips reset().
                refreshing = true;
                updateSliders();
                refreshing = false;
            }
            frame++;
            frame %= 3;

            //------------------------------
            // タッチキー処理
            //------------------------------
            final int OPTION_DX = 222;
            final int OPTION_DY = 78;
            final TouchPosition pos = EngineCore.sceneManager.getState().position;
            if (pos.valid)
            {
                final int x = (int)pos.x;
                final int y = (int)pos.y;
                // Corners of the three cells, matching optionPositions.
                final int[] dummy_x = { 168, 407, 168 };
                final int[] dummy_y = { 158, 158, 251 };

                int i = 0;
                for (i = 0; i < 3; i++)
                {
                    // Inclusive bounds: cell 2 covers x 168 to 390 and y 251 to 329. The
                    // bottom-right area has no cell.
                    if (x >= dummy_x[i] && x <= dummy_x[i] + OPTION_DX
	                 && y >= dummy_y[i] && y <= dummy_y[i] + OPTION_DY)
                    {
                        EngineCore.soundManager.playEnterSe();
                        break;
                    }
                }
                // A miss leaves i at 3, and there is no case for 3 below, so nothing changes and
                // no sound plays.
                if (i >= 0)
                {
                    int select = i;
                    switch(select)
                    {
                    case 0:
                    case 1:
                    case 2:
                        // Only a real change buffers the footer, writes the value and checks the
                        // font; the cursor is refreshed either way.
                        if (select != fontConfig.getValue())
                        {
                            // 設定値が変更されたので保存する
                            fontSwitcher.saveToBuffer();
                            fontConfig.setValue(select);
                            switch(select)
                            {
                            case 0: // 標準フォント
                                LogUtil.info("標準フォントに即時切替");
                                break;

                            case 1: // IPAフォント明朝
                            case 2: // IPAフォントゴシック
                                // A missing font file still leaves the new value written, and
                                // message 88 is posted after the download-screen log line.
                                if (isFontInstalled(select))
                                {
                                    LogUtil.info("IPAフォントに即時切替");
                                }
                                else
                                {
                                    LogUtil.info("フォントのダウンロード画面を開きます");
                                    EngineCore.postEmptyMessage(88);
                                }
                                break;
                            }
                        }
                        updateSliders();
                        break;
                    }
                }
            }

            //------------------------------
            // ボタン入力処理
            //------------------------------
            final KeyPadInputManager keyConfig;
            if ((keyConfig = EngineCore.renderState) != null)
            {
                // 己にフォーカスがあるなら
                if (this.focused)
                {
                    this.updateFadeAlpha();

                    // Down (key 128): 0 goes to 2, 1 or 2 to close, and close to 1. From -1,
                    // adding 2 lands on 1.
                    if (keyConfig.isJustPressed(128))
                    {
                        EngineCore.soundManager.playCursorSe();

                        // 下へ移動
                        if (selectedIndex == closeIndex)
                        {
                            selectedIndex = 1;
                        }
                        else if (selectedIndex == 1 || selectedIndex == 2)
                        {
                            selectedIndex = closeIndex;
                        }
                        else
                        {
                            selectedIndex += 2;
                        }
                        this.updateFocus();
                    }
                    // Up (key 64): 2 goes to 0, 0 or 1 to close, and close to 1.
                    if (keyConfig.isJustPressed(64))
                    {
                        EngineCore.soundManager.playCursorSe();

                        // 上へ移動
                        if (selectedIndex == closeIndex)
                        {
                            selectedIndex = 1;
                        }
                        else if (selectedIndex == 0 || selectedIndex == 1)
                        {
                            selectedIndex = closeIndex;
                        }
                        else
                        {
                            selectedIndex -= 2;
                        }
                        this.updateFocus();
                    }

                    if (selectedIndex != closeIndex)
                    {
                        // Only the top row swaps columns, 0 and 1. On cell 2 the key just
                        // re-places the focus, and from -1, (-1 + 1) % 2 moves it to 0.
                        if (keyConfig.isJustPressed(256))
                        {
                            EngineCore.soundManager.playCursorSe();

                            // +移動
                            if(selectedIndex < 2)
                            {
                                selectedIndex = (selectedIndex + 1 ) % 2;
                            }
                            this.updateFocus();
                        }
                        // Same top-row swap as the key above.
                        if (keyConfig.isJustPressed(512))
                        {
                            EngineCore.soundManager.playCursorSe();

                            // -移動
                            if(selectedIndex < 2)
                            {
                                selectedIndex = (selectedIndex + 1 ) % 2;
                            }
                            this.updateFocus();
                        }

                        if (keyConfig.isJustPressed(1))
                        {
                            // The do/while(false) lets break skip the change when nothing is
                            // selected.
                            do
                            {
                                // 変更する
                                if (selectedIndex < 0)
                                {
                                    break;
                                }
                                // The enter sound plays on every select of a cell, changed or not.
                                EngineCore.soundManager.playEnterSe();
                                int select;
                                select = selectedIndex;
                                int oldSelect = fontConfig.getValue();
                                // Footer buffering, the write and the font check run only when the
                                // value differs.
                                if (select != oldSelect)
                                {
                                    // 設定値が変更されたので保存する
                                    fontSwitcher.saveToBuffer();
                                    fontConfig.setValue(select);
                                    switch(select)
                                    {
                                    case 0: // 標準フォント
                                        LogUtil.info("標準フォントに即時切替");
                                        break;

                                    case 1: // IPAフォント明朝
                                    case 2: // IPAフォントゴシック
                                        if (isFontInstalled(select))
                                        {
                                            LogUtil.info("IPAフォントに即時切替");
                                        }
                                        else
                                        {
                                            LogUtil.info("フォントのダウンロード画面を開きます");
                                            EngineCore.postEmptyMessage(88);
                                        }
                                        break;
                                    }
                                }
                                // Refreshes the cursor even without a change.
                                this.updateSliders();
                            } while (false);
                        }
                    }
                    else
                    {
                        // Select on close leaves the loop; the cancel sound plays after it.
                        if (keyConfig.isJustPressed(1))
                        {
                            // キャンセル状態へ
                            break;
                        }
                    }
                }

                // 何か操作を受けたなら
                if (keyConfig.isChanged())
                {
                    // フォーカスを取る
                    if (!this.focused)
                    {
                        // The first input while unfocused starts the selection on the active
                        // option. Value 3, set by the four-option menu, has no cell here.
                        this.focused = true;
                        // A stored 1 starts the selection on cell 1, while a stored 3 gives -1, so
                        // updateFocus() skips focusAt() until a key moves the selection.
                        selectedIndex = (fontConfig.getValue() < optionPositions.length) ? fontConfig.getValue() : -1;
                    }

                    // Runs on every input change to re-place the focus frame and cursor.
                    this.updateFocus();
                }
            }

        }
        
        // キャンセル音を出して終了
        EngineCore.soundManager.playCancelSe();
    }

    /**
     * Gaining focus maps the stored value to a cell the same way, so a value with no cell leaves
     * nothing selected.
     */
    @Override
    protected void onFocusChanged(boolean focused, int mode)
    {
        if (focused)
        {
            // フォーカス取得時にセレクトを最新設定値に変更する
            this.focused = true;
            selectedIndex = (fontConfig.getValue() < optionPositions.length) ? fontConfig.getValue() : -1;
            this.updateFocus();
        }
    }

    //====================================================================================

    @Override
    protected void applyAlpha(int alpha)
    {
        // The panel's own sprites take the alpha, then the inherited handling runs.
        if (panelSprite != null)
        {
            panelSprite.setAlpha(alpha);
        }
        if (cursorSprite != null)
        {
            cursorSprite.setAlpha(alpha);
        }

        super.applyAlpha(alpha);
    }

    @Override
    protected boolean loadAssets()
    {
        // Same fixed texture as the four-choice menu; createSprites() waits until it is ready.
        backgroundTexture = new Texture();
        backgroundTexture.load("sys/cg/config/tex_win_font.png");

        // The bar layer is four below this panel's layer.
        return super.loadBar(getLayer() - 2 - 2);
    }

    @Override
    protected boolean createSprites()
    {
        // Already built: a repeat call returns true without duplicating sprites.
        if (panelSprite != null)
        {
            return true;
        }
        // Returns false until the texture is ready.
        if (!(backgroundTexture.isReady()))
        {
            return false;
        }
        if (!super.createSprites())
        {
            return false;
        }

        final int ppriority = getLayer();
        final Sprite ps = new Sprite();
        panelSprite = ps;
        ps.initTexture(backgroundTexture, ppriority);
        // The 506 by 337 panel region is drawn with its corner at (147, 45).
        ps.setClip(0, 0, 506, 337);
        ps.setOffset(147, 45);
        ps.setAlpha(this.getLevel());
        ps.setEnabled(true);

        final Sprite cp = new Sprite();
        cursorSprite = cp;
        // The cursor shares the texture, two layers below the panel.
        cp.initTexture(backgroundTexture, ppriority - 2);
        // Places the cursor for the stored value before enabling it.
        this.updateSliders();
        cp.setAlpha(this.getLevel());
        cp.setEnabled(true);
        
        return true;
    }

    @Override
    protected void releaseSprites()
    {
        // Sprites close before the texture is released, and nulling the fields lets
        // createSprites() rebuild next time.
        if (panelSprite != null)
        {
            panelSprite.close();
        }
        if (cursorSprite != null)
        {
            cursorSprite.close();
        }
        if (backgroundTexture != null)
        {
            backgroundTexture.release();
        }

        panelSprite = null;
        cursorSprite = null;
        backgroundTexture = null;

        super.releaseSprites();
    }

    //====================================================================================

    @Override
    protected void updateSliders()
    {
        // バーの更新
        if (!refreshing)
        {
            // Skipped while refreshing is set by the periodic refresh or updateFocus().
            this.reset();
        }

        if (cursorSprite != null)
        {
            final Sprite cursor = cursorSprite;
            // Values 0 to 2 clip (1, 341), (224, 341) and (1, 420) at 222 by 78 and move to their
            // cell. A value of 3 or more leaves the cursor where it was, since it has no cell
            // here.
            switch(fontConfig.getValue())
            {
            case 0:
                cursor.setClip(  1, 341, 222, 78);
                cursor.setOffset(optionPositions[0][0], optionPositions[0][1]);
                break;

            case 1:
                cursor.setClip(224, 341, 222, 78);
                cursor.setOffset(optionPositions[1][0], optionPositions[1][1]);
                break;

            case 2:
                cursor.setClip(  1, 420, 222, 78);
                cursor.setOffset(optionPositions[2][0], optionPositions[2][1]);
                break;

            default:
                break;
            }
        }
    }

    // フォーカス・座標を再設定する
    protected void updateFocus()
    {
        // -1 focuses no cell, which happens when the stored value has no cell.
        if (selectedIndex == closeIndex)
        {
            // 閉じるボタンにフォーカスがあるとき
            this.focusAt(FocusTarget2.FORCUS_CLOSE, closeX, closeY);
        }
        else if (selectedIndex != -1)
        {
            // 項目にフォーカスがあるとき

            // 設定を反映
            this.focusAt(FocusTarget2.FORCUS_FOURSELECT, optionPositions[selectedIndex][0], optionPositions[selectedIndex][1]);
        }
        // refreshing keeps reset() from running during this refresh.
        refreshing = true;
        updateSliders();
        refreshing = false;
    }
}
