/*
 * Static config page that loads one page image in getInstance and registers no touch areas itself,
 * so the inherited execute loop finds no task to start. Once the image is loaded, prepare builds
 * the page sprite and an overlay sprite cut from the shared texture. setAlpha fades only the page
 * sprite.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public class DefaultConfigPage extends TaskPageBase
{
    private Texture defaultTexture = null;
    private Sprite sprite2 = null;

    protected Sprite overlaySprite = null;
    
    public DefaultConfigPage(BaseScene parent, Texture t_tex, Sprite sprite)
    {
        super(parent, t_tex, sprite);
    }

    @Override
    protected void setAlpha(int alpha)
    {
        if(sprite2 != null)
          sprite2.setAlpha(alpha);

    }

    @Override
    protected boolean getInstance()
    {
        defaultTexture = new Texture();
        return defaultTexture.load("sys/cg/config/tex_main_default.png");
    }

    @Override
    protected boolean prepare()
    {
        // Calls after the first success do nothing; defaultTexture is created in getInstance, so
        // reset has to run first.
        if(sprite2 != null)
        {
            return true;
        }
        else if(defaultTexture.isReady() == false)
            return false;

        final int layer = getBaseLayer();
        
        sprite2 = new Sprite();
        sprite2.initTexture(defaultTexture, layer);
        // Page image clipped to 714x358 and drawn at (43, 32), the same placement AutoConfigPage
        // uses for its main sprite.
        sprite2.setClip(0, 0, 714, 358);
        sprite2.setOffset(43, 32);
        sprite2.setAlpha(0);
        sprite2.setEnabled(true);

        overlaySprite = new Sprite();
        // Layer base-2 sits between the base class's focus layer (base-1) and item sprite layer
        // (base-4).
        overlaySprite.initTexture(texture, layer-2);
        overlaySprite.setClip(0, 0, 714, 358);
        overlaySprite.setOffset(43, 32);
        overlaySprite.setAlpha(0);
        overlaySprite.setEnabled(true);

        return true;
    }

    @Override
    protected void layoutSprites()
    { // まだ何もない。
    }
    
    /**
     * Frees the main sprite, the overlay sprite and the main texture and always reports success.
     */
    @Override
    protected boolean release()
    {
        if(sprite2 != null)
            sprite2.destroy();
        sprite2 = null;

        if(overlaySprite != null)
            overlaySprite.destroy();
        overlaySprite = null;

        if(defaultTexture != null)
            defaultTexture.release();
        defaultTexture = null;
        return true;
    }
}
