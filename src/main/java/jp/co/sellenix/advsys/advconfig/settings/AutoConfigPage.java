/*
 * Config page with two slider rows, both opening one SliderConfigScreen, whose fill bars show the
 * saved wait time and auto wait time. getInstance registers the two touch rows and starts loading
 * the page image. prepare builds the page sprite and two bar sprites once that image is ready, and
 * layoutSprites sizes the bars from the save data. Key focus comes from the base class, and
 * onSelect moves the item highlight onto the focused row.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.LogUtil;

public class AutoConfigPage extends KeyFocusPageBase
{
    private Texture mainTexture = null;
    private Sprite  mainSprite  = null;

    private Sprite[] itemSprites = null;

    private SaveData settings      = SysSaveData.getInstance().footer;
    
    /**
     * Highlight position per focus index, in the same order as the hit areas added in getInstance:
     * row 0 at (486, 41), row 1 at (486, 215).
     */
    private final int itemX[] = new int[]{486, 486};

    
    private final int itemY[] = new int[]{41, 215};


    
    public AutoConfigPage(BaseScene parent, Texture t_tex, Sprite sprite)
    {
        super(parent, t_tex, sprite);
    }

    @Override
    protected void setAlpha(int alpha)
    {
        if(mainSprite != null)
          mainSprite.setAlpha(alpha);
        
        if(itemSprites != null)
        {
            for(int i = 0, iEnd = itemSprites.length; i < iEnd; ++ i)
            {
                if(itemSprites[i] != null)
                    itemSprites[i].setAlpha(alpha);
            }
        }
        super.setAlpha(alpha);
    }

    @Override
    protected boolean getInstance()
    {
        /* イベント範囲の登録 */
        SliderConfigScreen en = new SliderConfigScreen(this, getTexture());

        // Both rows lead to the same screen instance, and their order here fixes which row
        // focusIndex 0 and 1 mean in itemX and itemY.
        addHitArea(en, 488, 43, 260, 47);

        addHitArea(en, 488, 217, 260, 47);

        mainTexture = new Texture();
        return mainTexture.load("sys/cg/config/tex_main_auto.png");
    }

    @Override
    protected boolean prepare()
    {
        if(false == super.prepare())
            return false;

        if(mainSprite != null)
        {
            return true;
        }

        // mainTexture is only assigned in getInstance, which reset calls. Until the image is
        // loaded this returns false, and load then skips layout.
        if(mainTexture.isReady() == false)
            return false;
        
        final int layer = getBaseLayer();
        final int spriteLayer = getSpriteLayer();
        {
            mainSprite = new Sprite();
            mainSprite.initTexture(mainTexture, layer);
            mainSprite.setClip(0, 0, 714, 358);
            mainSprite.setOffset(43, 32);
            mainSprite.setAlpha(0);
            mainSprite.setEnabled(true);
        }
        // Both bars draw from the shared page texture on the item sprite layer, three layer
        // numbers below the focus layer.
        Texture[] texs = new Texture[]{getTexture(), getTexture()};
        itemSprites = new Sprite[texs.length];
        for(int i = 0; i < itemSprites.length; ++ i)
        {
            itemSprites[i] = new Sprite();
            itemSprites[i].initTexture(texs[i], spriteLayer);
            itemSprites[i].setAlpha(0);
            itemSprites[i].setEnabled(true);
        }

        return true;
    }

    @Override
    protected void layoutSprites()
    {
        // When reset runs before any prepare, or after release, itemSprites is null and nothing is
        // laid out.
        if(itemSprites != null)
        {
            for(int i = 0; i < itemSprites.length; ++ i)
            {
                if(itemSprites[i] == null)
                {
                    LogUtil.error("TaskPageText::fixConfigItemSprite() スプライトが初期化されてません");
                    return;
                }
            }
            
            Sprite s = itemSprites[0];
            {
                s.setOffset(495, 58);
                // Multiplying first keeps integer precision: waitTime 250 gives 246*250/500 = 123
                // pixels, and 500 fills all 246.
                s.setClip(1, 1, 246 * settings.waitTime/500, 16);
            }

            s = itemSprites[1];
            {
                s.setOffset(495, 232);
                // Same scale with 3000 as full width: autoWaitTime 1500 gives 123.
                s.setClip(1, 1, 246 * settings.autoWaitTime/3000, 16);
            }
        }
    }
    
    @Override
    protected boolean release()
    {
        if(mainSprite != null)
            mainSprite.destroy();
        mainSprite = null;

        if(itemSprites != null)
        {
            for(int i = 0, iEnd = itemSprites.length; i < iEnd; ++ i)
            {
                if(itemSprites[i] != null)
                    itemSprites[i].destroy();
                itemSprites[i] = null;
            }
            itemSprites = null;
        }

        if(mainTexture != null)
            mainTexture.release();
        mainTexture = null;

        return super.release();
    }
    
    @Override
    protected void onSelect()
    {
        // 選択肢の座標決め
        if(focusActive)
            return;
        
        // Nothing moves while focus is parked or no row is chosen. Otherwise only focus sprite 2,
        // the item highlight, is placed and enabled, after the others are hidden.
        if(focusEnabled == true && focusIndex >= 0)
        {
            clearFocus();
            setFocusPos(2, itemX[focusIndex], itemY[focusIndex]);
            setFocus(FocusTarget.FORCUS_ITEM);
        }
    }
    
}
