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
		
		// Logos are skipped entirely when a suspend file exists.
		if(!SaveDataManager.hasSuspendFile())
		{
			String[] logoNames = new String[]{
				"grp/logo_prototype.png",
				"grp/logo.png",
			};
			t = new Texture[logoNames.length];
			
			layerA = new Sprite();
			layerA.initSize(EngineCore.viewport.getWidth(), EngineCore.viewport.getHeight(), layer);
			layerA.setOffset(0, 0);
			layerA.setRgb(0, 0, 0);
			layerA.setAlpha(0);
			layerA.setVisible(true);
			layerB = new Sprite();
			
			try
			{
				for(int i = 0;i < t.length;i++)
				{
					t[i] = new Texture();
					t[i].load(logoNames[i]);
				}
				
				// Every texture must finish loading before the first logo is shown.
				for(int i = 0;i < t.length && isActive();i++)
				{
					while(!t[i].isLoaded())
					{
						waitFrame();
					}
				}
				if(isTerminated() || !isActive()) return;
				for(int i = 0;i < t.length && isActive();i++)
				{
					layerB.initTexture(t[i], layer - 1);
					layerB.setOffset(0, 0);
					layerB.setAlpha(0);
					layerB.setVisible(true);
					int fadeInCount = EngineCore.msToFrames(666);
					int fadeOutCount = EngineCore.msToFrames(3000);
					if(i == 2)
					{
						fadeInCount = EngineCore.msToFrames(1500);
						fadeOutCount = EngineCore.msToFrames(4000);
					}
					// Four frames pass before each fade-in starts.
					for(int j = 0;j < 4;j++) waitFrame();
					for(int j = 0;j < fadeInCount && isActive();j++)
					{
						waitFrame();
						// Paused frames do not advance the fade, because j is stepped back.
						if(isPaused()) {j--;continue;}
						layerB.setAlpha(255 * j / fadeInCount);
						// A touch ends the fade-in. Alpha is then set to full, and the hold also
						// ends early while the screen is touched.
						if(GestureManager.getInstance().getState().touch.pressed)
							break;
					}
					layerB.setAlpha(255);
					for(int j = 0;j < fadeOutCount && isActive() && !GestureManager.getInstance().getState().touch.pressed;j++)
					{
						waitFrame();
					}
					// The clear color is white between logos and black after the last one.
					if(i == t.length - 1)
						EngineCore.viewport.setClearColor(0,0,0);
					else
						EngineCore.viewport.setClearColor(255,255,255);
					// The fade-out uses the same frame count as the fade-in.
					for(int j = 0;j < fadeInCount && isActive();j++)
					{
						waitFrame();
						if(isPaused()) {j--;continue;}
						layerB.setAlpha(255 - 255 * j / fadeInCount);
					}
					waitFrame();
					layerB.dispose();
				}
				EngineCore.viewport.setClearColor(0,0,0);
				if(isTerminated())
					return;
			}finally
			{
				// This runs on every exit, including the early returns, so the sprites and
				// textures are always freed.
				if(layerA != null) layerA.dispose();
				if(layerB != null) layerB.dispose();
				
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
