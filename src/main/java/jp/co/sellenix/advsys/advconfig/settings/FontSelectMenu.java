/*
 * Shows the font choice panel: three fixed choices (values 0 to 2) and a custom-font choice (value
 * 3) in a two-by-two grid with a close button, backed by a VolumeProperty. mainLoop re-reads the
 * cursor every third frame, then handles touches on the four cells and key moves over the grid.
 * Choosing a different value buffers the system save footer and writes the new value. For values 1
 * and 2 it also checks whether the font file exists and posts engine message 88 when it does not.
 * Choosing value 3 posts message 89. Sprites are built from one fixed texture once it is ready and
 * are released together.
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
public class FontSelectMenu extends ConfigPanelBase
{
    /**
     * Public tables of four entries each, the same count as the option values 0 to 3 handled
     * below.
     */
    public static String[] fontArchiveNames = { "", "ipag00302.zip", "ipam00302.zip", "./" };
    public static String[] fontFileNames = { "", "ipag.ttf", "ipam.ttf", "./" };

    //====================================================================================

    private Texture backgroundTexture = null;
    private Sprite panelSprite = null;
    private Sprite cursorSprite = null;
    /**
     * The shared system save footer; its saveToBuffer() is called before each write of the
     * setting.
     */
    private SaveData fontSwitcher = SysSaveData.getInstance().footer;
    /**
     * Close button index. From cells 0 to 3 the keys jump straight to it and back, so index 4 is
     * never reached by them.
     */
    private int closeIndex = 5;
    protected final int[][] optionPositions = { { 168, 158 }, { 407, 158 },
                                                { 168, 251 }, { 407, 251 } };
    private VolumeProperty fontConfig;

    //====================================================================================

    public FontSelectMenu(BaseScene parent, VolumeProperty fontPref)
    {
        super(parent);
        fontConfig = fontPref;
    }

    /**
     * Reports whether a value's font is available. Negative values and unknown values are never
     * available, and 0 always is, with no file check. For 1 and 2 it checks a file under the
     * sdRootPath fonts folder, and for 3 the custom path stored in the system save footer.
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

        case 3:
            // A null custom path falls through to the false result below.
            path = SysSaveData.getInstance().footer.customFontPath;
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
        // Counts 0, 1, 2 and wraps, so the cursor is re-read from the stored value on one pass in
        // three.
        int frame = 0;
        while (this.canContinue())
        {
            this.yieldNode();

            // スライダーの状態を取得
            if (frame == 0)
            {
                // refreshing is set so this periodic refresh moves the cursor without calling
                // reset().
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
            // Index of the touched cell, or -1 when the touch misses every cell.
            int hit = -1;
            final TouchPosition pos = EngineCore.sceneManager.getState().position;
            if (pos.valid)
            {
                final int x = (int)pos.x;
                final int y = (int)pos.y;
                final int[] dummy_x = { 168, 407, 168, 407 };
                final int[] dummy_y = { 158, 158, 251, 251 };
            	int i;

                for (i = 0; i < 4; i++)
                {
                    // Inclusive bounds: cell 1 covers x 407 to 629 and y 158 to 236. A touch at
                    // (400, 200) misses both columns and leaves hit at -1, with no sound.
                    if (x >= dummy_x[i] && x <= dummy_x[i] + OPTION_DX
	                 && y >= dummy_y[i] && y <= dummy_y[i] + OPTION_DY)
                    {
                        EngineCore.soundManager.playEnterSe();
                        hit = i;
                        break;
                    }
                }

                if (hit >= 0)
                {
                    int select = hit;
                    switch(select)
                    {
                    case 0:
                    case 1:
                    case 2:
                        // For values 0 to 2, buffering, writing and the font check happen only on
                        // an actual change; the cursor is refreshed either way.
                        if (select != fontConfig.getValue())
                        {
                            // 設定値が変更されたので保存する
                            fontSwitcher.saveToBuffer();
                            // The footer is buffered first, then the new value is written.
                            fontConfig.setValue(select);
                            switch(select)
                            {
                            case 0: // 標準フォント
                                LogUtil.info("標準フォントに即時切替");
                                break;

                            case 1: // IPAフォント明朝
                            case 2: // IPAフォントゴシック
                                // Values 1 and 2 need a font file. If it is missing, the value is
                                // still written and message 88 is posted after the download-screen
                                // log line.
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
                    // The custom choice always buffers, writes 3 and posts message 89, even if 3
                    // is already stored. The cursor is not refreshed here; the periodic refresh
                    // picks it up within three passes.
                    case 3:
                        // カスタムフォントを選択する
                    	LogUtil.info("フォント選択画面を開きます");
                        fontSwitcher.saveToBuffer();
                        fontConfig.setValue(select);
                        EngineCore.postEmptyMessage(89);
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

                    // Down (key 128): 0 goes to 2, 1 to 3, 2 or 3 to close (5), and close back to
                    // 1.
                    if (keyConfig.isJustPressed(128))
                    {
                        EngineCore.soundManager.playCursorSe();

                        // 下へ移動
                        if (selectedIndex == closeIndex)
                        {
                            selectedIndex = 1;
                        }
                        else if (selectedIndex == 2 || selectedIndex == 3)
                        {
                            selectedIndex = closeIndex;
                        }
                        else
                        {
                            selectedIndex += 2;
                        }
                        this.updateFocus();
                    }
                    // Up (key 64): 2 goes to 0, 3 to 1, 0 or 1 to close, and close to 3.
                    if (keyConfig.isJustPressed(64))
                    {
                        EngineCore.soundManager.playCursorSe();

                        // 上へ移動
                        if (selectedIndex == closeIndex)
                        {
                            selectedIndex = 3;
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

                    // Column moves and select act on the cells; with close focused, only select is
                    // checked.
                    if (selectedIndex != closeIndex)
                    {
                        // Keys 256 and 512 both swap columns within a row: 0 and 1 trade places,
                        // as do 2 and 3.
                        if (keyConfig.isJustPressed(256))
                        {
                            EngineCore.soundManager.playCursorSe();

                            // +移動
                            if(selectedIndex < 2)
                            {
                                selectedIndex = (selectedIndex + 1 ) % 2;
                            }
                            else
                            {
                                selectedIndex = ((selectedIndex + 1 ) % 2) + 2;
                            }
                            this.updateFocus();
                        }
                        // Same swap as the key above, so either direction reaches the other cell.
                        if (keyConfig.isJustPressed(512))
                        {
                            EngineCore.soundManager.playCursorSe();

                            // -移動
                            if(selectedIndex < 2)
                            {
                                selectedIndex = (selectedIndex + 1 ) % 2;
                            }
                            else
                            {
                                selectedIndex = ((selectedIndex + 1 ) % 2) + 2;
                            }
                            this.updateFocus();
                        }

                        if (keyConfig.isJustPressed(1))
                        {
                            // The do/while(false) block lets break skip the change when nothing is
                            // selected (selectedIndex below 0).
                            do
                            {
                                // 変更する
                                if (selectedIndex < 0)
                                {
                                    break;
                                }
                                // Select on the custom cell acts like touching it: enter sound,
                                // footer buffered, 3 written and message 89 posted, whether or not
                                // 3 was already stored.
                                if (selectedIndex == 3)
                                {
                                    // カスタムフォントを選択する
                                    EngineCore.soundManager.playEnterSe();
                                    LogUtil.info("フォント選択画面を開きます");
                                    fontSwitcher.saveToBuffer();
                                    fontConfig.setValue(selectedIndex);
                                    EngineCore.postEmptyMessage(89);
                                }
                                else
                                {
                                	// The enter sound plays on every select of cells 0 to 2; the
                                	// rest runs only when the value differs.
                                	EngineCore.soundManager.playEnterSe();
                                    int select;
                                    select = selectedIndex;
                                    int oldSelect = fontConfig.getValue();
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
                                        	// A missing font file still leaves the new value
                                        	// written, and message 88 follows the download-screen
                                        	// log line.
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
                                    // Refreshes the cursor even when the value did not change.
                                    this.updateSliders();
                                }
                            } while (false);
                        }
                    }
                    else
                    {
                        // Select on close leaves the main loop; the cancel sound plays after it.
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
                        // The input that grants focus is not acted on as a move in this pass,
                        // since the key checks ran while unfocused; the selection starts on the
                        // stored value, which may be the custom cell 3.
                        this.focused = true;
                        selectedIndex = fontConfig.getValue();
                    }

                    // Re-places the focus frame and cursor on every input change.
                    this.updateFocus();
                }
            }

        }
        
        // キャンセル音を出して終了
        EngineCore.soundManager.playCancelSe();
    }

    /**
     * Gaining focus starts the selection on the stored value; a stored 3 focuses the custom cell.
     */
    @Override
    protected void onFocusChanged(boolean focused, int mode)
    {
        if (focused)
        {
            // フォーカス取得時にセレクトを最新設定値に変更する
            this.focused = true;
            selectedIndex = fontConfig.getValue();
            this.updateFocus();
        }
    }

    //====================================================================================

    @Override
    protected void applyAlpha(int alpha)
    {
        // The panel's own sprites take the alpha first, then the inherited handling runs.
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
        // The panel always uses this fixed texture. Loading starts here, and createSprites() waits
        // until it is ready.
        backgroundTexture = new Texture();
        backgroundTexture.load("sys/cg/config/tex_win_font.png");

        // The bar layer is four below this panel's layer.
        return super.loadBar(getLayer() - 2 - 2);
    }

    @Override
    protected boolean createSprites()
    {
        // Already built: a repeat call returns true without making duplicates.
        if (panelSprite != null)
        {
            return true;
        }
        // Returns false until the texture finishes loading.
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
        // The cursor clips the same texture and sits two layers below the panel.
        cp.initTexture(backgroundTexture, ppriority - 2);
        // Positions the cursor for the stored value before enabling it.
        this.updateSliders();
        cp.setAlpha(this.getLevel());
        cp.setEnabled(true);
        
        return true;
    }

    @Override
    protected void releaseSprites()
    {
        // Sprites close before their texture is released; the fields are then nulled so
        // createSprites() rebuilds next time.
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
            // Value to cursor: 0 clips (1, 341), 1 clips (224, 341), 2 clips (1, 420) and 3 clips
            // (224, 420). Each is 222 by 78 and moved to that value's corner in optionPositions;
            // other values leave the cursor unchanged.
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

            case 3:
                cursor.setClip(224, 420, 222, 78);
                cursor.setOffset(optionPositions[3][0], optionPositions[3][1]);
                break;

            default:
                break;
            }
        }
    }

    // フォーカス・座標を再設定する
    protected void updateFocus()
    {
        // -1 means no focused cell; only the cursor refresh runs then.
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
        // refreshing stops updateSliders() from calling reset() during this refresh.
        refreshing = true;
        updateSliders();
        refreshing = false;
    }
}
