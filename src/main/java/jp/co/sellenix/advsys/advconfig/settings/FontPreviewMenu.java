/*
 * Shows a four-choice settings panel drawn from a texture whose path is passed in, and lets touch
 * or keys pick one of the values 0 to 3 held in a VolumeProperty. mainLoop handles one pass per
 * yieldNode(). A touch inside one of four 222 by 78 cells writes that cell's index at once. Keys
 * move selectedIndex over a two-by-two grid plus a close button and write it on select. Every
 * write calls updateSliders(), which moves the cursor sprite onto the active cell. loadAssets()
 * must succeed and the texture must be ready before createSprites() builds the panel and cursor,
 * and releaseSprites() tears them down together.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.input.event.TouchPosition;
import jp.co.sellenix.androidlib.scene.BaseScene;

/**
 *----------------------------------------------
 * 指定テクスチャを使う4択設定パネル
 *----------------------------------------------
 */
public class FontPreviewMenu extends ConfigPanelBase
{
    //====================================================================================

    private String fontPath = "";
    /**
     * Loaded from fontPath in loadAssets() and shared by both sprites; null before that and again
     * after releaseSprites().
     */
    private Texture fontTexture = null;
    private Sprite backgroundSprite = null;
    private Sprite cursorSprite = null;
    /**
     * Value of selectedIndex that stands for the close button; the cells use 0 to 3, so 4 sits
     * just past the last one.
     */
    private int closeIndex = 4;
    /**
     * Top-left screen corner of each option cell in value order: 0 and 1 on the top row, 2 and 3
     * on the bottom. updateFocus() puts the focus frame here and updateSliders() puts the cursor
     * here.
     */
    protected final int[][] optionPositions = { { 168, 158 }, { 407, 158 },
                                                { 168, 251 }, { 407, 251 } };
    /**
     * The setting this panel reads and writes; its value is the index of the active cell.
     */
    private VolumeProperty fontConfig;

    //====================================================================================

    public FontPreviewMenu(BaseScene parent, String fontTexturePath, VolumeProperty fontPref)
    {
        super(parent);
        // The path is only stored here; nothing is loaded until loadAssets() runs.
        fontPath = fontTexturePath;
        fontConfig = fontPref;
    }

    //====================================================================================

    @Override
    protected void mainLoop()
    {
        // Ends when canContinue() turns false or select is pressed with the close button focused;
        // in both cases the cancel sound plays after the loop.
        while (this.canContinue())
        {
            this.yieldNode();
            //------------------------------
            // タッチキー処理
            //------------------------------
            final int OPTION_DX = 222;
            // Each cell is 222 wide and 78 high, the same size as the cursor clip used in
            // updateSliders().
            final int OPTION_DY = 78;

            final TouchPosition touch = EngineCore.sceneManager.getState().position;
            if (touch.valid)
            {
                // The touch coordinates are truncated so the bounds test below compares whole
                // pixels.
                final int x = (int)touch.x;
                final int y = (int)touch.y;
                int i;

                // The same corners as optionPositions, split into x and y; they must stay in step
                // with it for touches to land where the cursor is drawn.
                final int[] dummy_x = { 168, 407, 168, 407 };
                final int[] dummy_y = { 158, 158, 251, 251 };

                for (i = 0; i < 4; i++)
                {
                    // Bounds are inclusive: cell 0 spans x 168 to 390 and y 158 to 236, and cell 3
                    // spans x 407 to 629 and y 251 to 329. A touch at x 400 falls between the
                    // columns and hits nothing.
                    if (x >= dummy_x[i] && x <= dummy_x[i] + OPTION_DX
	                 && y >= dummy_y[i] && y <= dummy_y[i] + OPTION_DY)
                    {
                        EngineCore.soundManager.playEnterSe();
                        break;
                    }
                }
                // A miss leaves i at 4, and the switch below has no case for 4, so the setting
                // stays as it was.
                if (i >= 0)
                {
                    int select = i;
                    switch(select)
                    {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // A touch writes the value and refreshes the cursor even when that cell is
                        // already active, while the select key below first checks for a change.
                        fontConfig.setValue(select);
                        this.updateSliders();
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

                    // Down (key 128): 0 goes to 2, 1 to 3, either bottom cell to close, and close
                    // back to 1.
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
                    // Up (key 64): 2 goes to 0, 3 to 1, either top cell to close, and close to 3.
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

                    // Column moves and select act on the cells only; with close focused, just the
                    // select key is checked.
                    if (selectedIndex != closeIndex)
                    {
                        // Keys 256 and 512 both flip the column within the row, because there are
                        // only two columns: 0 and 1 swap, and (2 + 1) % 2 + 2 = 3 while (3 + 1) %
                        // 2 + 2 = 2.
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
                        // Same column flip as the key above, so either direction reaches the other
                        // cell in the row.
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

                        // Select writes the focused cell's index, but the enter sound and cursor
                        // refresh only happen when it differs from the stored value.
                        if (keyConfig.isJustPressed(1))
                        {
                            // 変更する
                            int select = selectedIndex;
                            if (select != fontConfig.getValue())
                            {
                                // 設定値が変更された
                                EngineCore.soundManager.playEnterSe();
                                fontConfig.setValue(select);
                                this.updateSliders();
                            }
                        }
                    }
                    else
                    {
                        // Select on the close button leaves the while loop, which ends the panel
                        // with the cancel sound.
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
                        // The input that grants focus is not handled as a move in this pass,
                        // because the key checks above ran while the panel was still unfocused;
                        // the selection starts on the stored value.
                        this.focused = true;
                        selectedIndex = fontConfig.getValue();
                    }

                    // Runs on every input change, whether or not focus was just taken, to re-place
                    // the focus frame and cursor.
                    this.updateFocus();
                }
            }
        }
        
        // キャンセル音を出して終了
        EngineCore.soundManager.playCancelSe();
    }

    /**
     * Gaining focus resets the selection to the stored value; losing focus changes nothing here.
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
        // The panel's own sprites take the fade level first, then the inherited applyAlpha() runs.
        if (backgroundSprite != null)
        {
            backgroundSprite.setAlpha(alpha);
        }
        if (cursorSprite != null)
        {
            cursorSprite.setAlpha(alpha);
        }

        super.applyAlpha(alpha);
        super.applyAlpha(alpha);
    }

    @Override
    protected boolean loadAssets()
    {
        // Without a non-blank path nothing loads and false is returned; otherwise the texture
        // starts loading and loadBar() decides the result.
        if (fontPath != null && fontPath.trim().length() > 0)
        {
            fontTexture = new Texture();
            fontTexture.load(fontPath);

            // The bar goes four layers below this panel's layer, two below the cursor sprite made
            // in createSprites().
            return super.loadBar(getLayer() - 2 - 2);
        }
        return false;
    }

    @Override
    protected boolean createSprites()
    {
        // Already built: a repeat call returns true without making duplicate sprites.
        // releaseSprites() clears this field so the next call rebuilds.
        if (backgroundSprite != null)
        {
            return true;
        }
        // Returns false while the texture is still loading, so no sprite is made from it early.
        if (!(fontTexture.isReady()))
        {
            return false;
        }
        // The base class sprites are built first; if that fails, this panel's sprites are not
        // made.
        if (!super.createSprites())
        {
            return false;
        }

        final int ppriority = getLayer();
        final Sprite bs = new Sprite();
        backgroundSprite = bs;
        bs.initTexture(fontTexture, ppriority);
        // The panel image is the 506 by 337 region at the texture's top-left, drawn with its
        // corner at (147, 45).
        bs.setClip(0, 0, 506, 337);
        bs.setOffset(147, 45);
        // Starts at the current fade level, so a panel built mid-fade matches the rest.
        bs.setAlpha(this.getLevel());
        bs.setEnabled(true);

        final Sprite cp = new Sprite();
        cursorSprite = cp;
        // The cursor uses the same texture, two layers below the panel layer.
        cp.initTexture(fontTexture, ppriority - 2);
        // Sets the cursor's clip and position from the stored value before the sprite is enabled.
        this.updateSliders();
        cp.setAlpha(this.getLevel());
        cp.setEnabled(true);
        
        return true;
    }

    @Override
    protected void releaseSprites()
    {
        // Sprites are closed before the texture they draw from is released.
        if (backgroundSprite != null)
        {
            backgroundSprite.close();
        }
        if (cursorSprite != null)
        {
            cursorSprite.close();
        }
        if (fontTexture != null)
        {
            fontTexture.release();
        }

        // Nulling the fields lets createSprites() build fresh sprites next time and makes a repeat
        // release skip these three.
        backgroundSprite = null;
        cursorSprite = null;
        fontTexture = null;

        super.releaseSprites();
    }

    //====================================================================================

    @Override
    protected void updateSliders()
    {
        // バーの更新
        if (!refreshing)
        {
            // reset() is skipped while refreshing is set, which updateFocus() does around its
            // call.
            this.reset();
        }

        if (this.cursorSprite != null)
        {
            final Sprite cursor = this.cursorSprite;
            // Each value picks its highlighted 222 by 78 image from below the panel region and
            // moves it onto that cell; value 2, for example, clips (1, 420) and sits at (168,
            // 251). Any other value leaves the cursor where it was.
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
            }
        }
    }

    // フォーカス・座標を再設定する
    protected void updateFocus()
    {
        // selectedIndex -1 means no cell is focused, so only the cursor refresh below runs.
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
        // refreshing keeps updateSliders() from calling reset() for this cursor refresh, and is
        // cleared right after.
        refreshing = true;
        updateSliders();
        refreshing = false;
    }
}
