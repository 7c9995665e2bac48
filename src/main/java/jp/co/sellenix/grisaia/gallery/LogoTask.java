/*
 * Shows a sequence of logo images at startup, and does nothing when a suspend file exists. All
 * textures start loading together and are awaited in order before any is shown. Each logo is then
 * faded in, held and faded out on one sprite above a full-screen black layer, and a touch cuts the
 * fade-in short and skips the hold. The finally block destroys both sprites and releases every
 * texture on every way out, early returns on stop included.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.scene.BaseScene;

public class LogoTask extends BaseScene
{

	public LogoTask(BaseScene parent) {
		super(parent);
	}

	protected void execute()
	{
		Texture[] t = null;
		Sprite layerA = null;
		Sprite layerB = null;
		int layer = getLayer();
		
		if(!SaveDataManager.hasSuspendFile())
		{
			String[] logoNames = new String[]{
				"grp/logo_prototype.png",
				"grp/logo.png",
			};
			t = new Texture[logoNames.length];
			
			layerA = new Sprite();
			layerA.initSize(EngineCore.viewport.getLogicalWidth(), EngineCore.viewport.getLogicalHeight(), layer);
			layerA.setOffset(0, 0);
			layerA.setRgb(0, 0, 0);
			layerA.setAlpha(0);
			layerA.setEnabled(true);
			layerB = new Sprite();
			
			try
			{
				// Loading starts for every texture before any wait, so they load side by side.
				for(int i = 0;i < t.length;i++)
				{
					t[i] = new Texture();
					t[i].load(logoNames[i]);
				}
				
				for(int i = 0;i < t.length && isActive();i++)
				{
					while(!t[i].isReady())
					{
						yieldNode();
					}
				}
				// Returning here still runs the finally block below.
				if(shouldStop() || !isActive()) return;
				for(int i = 0;i < t.length && isActive();i++)
				{
					layerB.initTexture(t[i], layer - 1);
					layerB.setOffset(0, 0);
					layerB.setAlpha(0);
					layerB.setEnabled(true);
					// Frame counts come from milliseconds, so the fade lengths follow the engine
					// frame rate.
					int fadeInCount = EngineCore.toFrameCount(666);
					int fadeOutCount = EngineCore.toFrameCount(3000);
					if(i == 2)
					{
						fadeInCount = EngineCore.toFrameCount(1500);
						fadeOutCount = EngineCore.toFrameCount(4000);
					}
					for(int j = 0;j < 4;j++) yieldNode();
					for(int j = 0;j < fadeInCount && isActive();j++)
					{
						yieldNode();
						// While consumeNextRequest returns true, j is held so the fade does not
						// advance that frame; with fadeInCount 20, j = 10 gives alpha 127.
						if(consumeNextRequest()) {j--;continue;}
						layerB.setAlpha(255 * j / fadeInCount);
						// A valid touch position ends the fade-in early; alpha is then forced to
						// 255, and the hold loop below exits at once while the touch stays valid.
						if(GestureManager.getInstance().getState().position.valid)
							break;
					}
					layerB.setAlpha(255);
					for(int j = 0;j < fadeOutCount && isActive() && !GestureManager.getInstance().getState().position.valid;j++)
					{
						yieldNode();
					}
					// Between logos the clear color is white; after the last one it is black.
					if(i == t.length - 1)
						EngineCore.viewport.setClearColor(0,0,0);
					else
						EngineCore.viewport.setClearColor(255,255,255);
					// The fade-out reuses fadeInCount; fadeOutCount only sets how long the logo is
					// held.
					for(int j = 0;j < fadeInCount && isActive();j++)
					{
						yieldNode();
						if(consumeNextRequest()) {j--;continue;}
						layerB.setAlpha(255 - 255 * j / fadeInCount);
					}
					yieldNode();
					layerB.destroy();
				}
				EngineCore.viewport.setClearColor(0,0,0);
				if(shouldStop())
					return;
			}finally
			{
				if(layerA != null) layerA.destroy();
				if(layerB != null) layerB.destroy();
				
				if(t != null)
				{
					for(int i = 0;i < t.length;i++)
					{
						if(t[i] != null)
							t[i].release();
						t[i] = null;
					}
				}
			}
		}
	}
}
