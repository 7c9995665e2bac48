/*
 * Runs a debug menu scene that lists event entries as text buttons over a full-screen tinted
 * layer. It adds five more hit areas for sound and vibration tests and shows the current frame
 * rate with digit sprites. execute loads resources, builds the buttons and the FocusNavigator
 * items in a fixed order, then polls the focused index each frame. Picking an entry with a task
 * fades the menu out, runs that child scene until it ends or the bottom strip is focused, then
 * fades the menu back in; picking the entry with no task ends execute. Resources are freed only by
 * release, which StartupTask calls after this scene ends.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.advsys.event.EventUpdater;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.graphics.WaveGridSprite;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.FocusNavigator;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.androidlib.vibration.VibrationControl;
import jp.co.sellenix.grisaia.NumberRenderer;
import jp.co.sellenix.grisaia.billing.BubbleEvent;
import jp.co.sellenix.grisaia.billing.EyecatchEvent;
import jp.co.sellenix.grisaia.billing.MaskEvent;
import jp.co.sellenix.grisaia.billing.SpriteSequence;
import jp.co.sellenix.grisaia.data.CurveTable;

public class EventSelectTask extends BaseScene
{
	/**
	 * Last frame rate drawn by updateLayers; loadResources resets it to 0 so the first differing
	 * value gets drawn.
	 */
	int lastMode = 0;
	
	private Sprite fadeLayer = null;
	private Sprite[] layers = null;
	FocusNavigator menu = null;
	TextArea[] buttons = null;
	private Texture selectTexture = null;
	
	class EventEntry
	{
		String title;
		BaseScene task;
		EventEntry(String title_,BaseScene task_) {title = title_;task = task_;}
	}
	/**
	 * Order matters: index i here is menu item i and button i, and the entry whose task is null
	 * ends the scene when chosen.
	 */
	EventEntry[] entries = new EventEntry[]{
			new EventEntry("本編スクリプト",null),
			new EventEntry("イベント BGアニメーション",new EventUpdater(new SpriteSequence())),
			new EventEntry("イベント Eyecatch",new EventUpdater(new EyecatchEvent())),
			new EventEntry("イベント03",new EventUpdater(new BubbleEvent())),
			new EventEntry("イベント04",new EventUpdater(new MaskEvent())),
	};
	
	String[] bgmPaths = new String[]{
			new String("bgm/bgm06.ogg"),
			new String("bgm/bgm08c.ogg"),
			new String("bgm/bgm03a.ogg"),
			new String("bgm/bgm04a.ogg"),
			new String("bgm/bgm05a.ogg"),
	};
	
	String[] seFiles = new String[]{
		"pcm/s/dogusi.ogg",
		"pcm/s/don.ogg",
		"pcm/s/door_1.ogg",
		"pcm/s/door_2.ogg",
		"pcm/s/door_3.ogg",
	};
	
	WaveGridSprite overlay = null;
	Texture bgTexture = null;

	public EventSelectTask(BaseScene parent) {
		super(parent);
		EngineCore.fpsLogging = false;
	}
	/**
	 * FPSの表示を行う
	 */
	private void updateLayers()
	{
		// Redraws the digit sprites only when EngineCore.fps differs from the last drawn value, so
		// a steady frame rate costs no drawing per frame.
		if(lastMode != EngineCore.fps)
		{
			NumberRenderer.drawDigits(layers, EngineCore.fps, 4, false, 200, 0, 0, 0, 10, 24);
			lastMode = EngineCore.fps;
		}
	}
	/**
	 * リソース読み込み
	 */
	public void loadResources()
	{
		if(fadeLayer == null) fadeLayer = new Sprite();
		menu = new FocusNavigator();
		buttons = new TextArea[entries.length];
		layers = new Sprite[5];
		selectTexture = new Texture();
		// If loading is cut short by a stop request this returns with null slots in layers;
		// release skips null slots.
		if(!loadTexture(selectTexture, "sys/cg/adv/S_MSEL_PER01.png"))
			return;
		for(int i = 0;i < layers.length;i++)
		{
			layers[i] = new Sprite();
			layers[i].initTexture(selectTexture, getLayer() - 100);
		}
		lastMode = 0;
		EngineCore.soundManager.loadOneShot("pcm/s/don.ogg");
		bgTexture = new Texture();
		if(!loadTexture(bgTexture, "cg/bg001.png"))
			return;
	}
	/**
	 * テクスチャ一つ分の読み込み
	 */
	public boolean loadTexture(Texture tex, String path)
	{
		tex.load(path);
		// Polls once per frame until the texture is ready or the scene stops being active; the
		// result is false only when a stop was requested, so an inactive scene can get true back
		// while the texture is still not ready.
		while(!tex.isReady() && isActive())
		{
			yieldNode();
		}
		return !shouldStop();
	}
	/**
	 * リソース開放
	 */
	public void release()
	{
		if(fadeLayer != null)
			fadeLayer.destroy();
		fadeLayer = null;
		// buttons was sized from entries.length in loadResources, so the same count indexes it.
		int count = entries.length;
		if(buttons != null)
		{
			for(int i = 0;i < count;i++)
			{
				if(buttons[i] != null)
				{
					buttons[i].setEnabled(false);
					buttons[i].destroy();
				}
				buttons[i] = null;
			}
		}
		buttons = null;
		if(layers != null)
		{
			for(int i = 0;i < layers.length;i++)
			{
				if(layers[i] != null) layers[i].destroy();
				layers[i] = null;
			}
			layers = null;
		}
		if(selectTexture != null)
		{
			selectTexture.release();
			selectTexture = null;
		}
		if(overlay != null)
		{
			overlay.destroy();
			overlay = null;
		}
		if(bgTexture != null)
		{
			bgTexture.release();
			bgTexture = null;
		}
	}
	/**
	 * メイン処理ルーチン
	 */
	@Override
	protected void execute() {
		loadResources();
		
		int layer = getLayer();
		int uiLayer = layer - 1;
		int width = EngineCore.viewport.getLogicalWidth();
		int height = EngineCore.viewport.getLogicalHeight();
		fadeLayer.initSize(width, height, layer);
		fadeLayer.setRgb(60, 128, 128);
		fadeLayer.setOffset(0, 0);
		fadeLayer.setAlpha(255);
		fadeLayer.setEnabled(true);
		
		menu.reset();
		int x = 100;
		int y = 30;
		int yofs = 50;
		int max = entries.length;
		// Each entry gets a TextArea and a hit item at the same x and y, with a width of the
		// visible count times 28 and a height of 40; y steps by 50, so the five items sit at y =
		// 30, 80, 130, 180 and 230.
		for(int i = 0;i < max;i++)
		{
			buttons[i] = new TextArea(28,x,y,800,480);
			buttons[i].setText(entries[i].title);
			buttons[i].setBufferSize(uiLayer);
			buttons[i].setAlpha(255);
			buttons[i].setEnabled(true);
			int h = buttons[i].getVisibleCount() * 28;
			menu.addItem(x, y, h, 40, -1, -1, -1, -1);
			y += yofs;
		}
		// These five items follow the entries, so their indices are max to max+4: max is the
		// bottom strip that stops a running child, max+1 pauses all sound, max+2 fades out and
		// plays the next effect, max+3 vibrates and pauses, max+4 resumes.
		menu.addItem(0, 440, 800, 40, -1, -1, -1, -1);
		menu.addItem(0, 0, 64, 64, -1, -1, -1, -1);
		menu.addItem(736, 0, 64, 64, -1, -1, -1, -1);
		menu.addItem(600, 120, 256, 200, -1, -1, -1, -1);
		menu.addItem(0, 128, 64, 64, -1, -1, -1, -1);
		
		// Indexed by the same seIndex as seFiles, so only positions 0 to seFiles.length-1 are ever
		// read.
		int[] seFrag = new int[]{12, 22, 52, 1, 42, 118, 117, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 119, 120};
		// Starts at 1, so the first max+2 press plays pcm/s/don.ogg.
		int seIndex = 1;
		
		boolean end = false;
		while(isActive() && !end)
		{
			long frameIn = System.currentTimeMillis();
			EngineCore.soundManager.update();
			
			// -1 means nothing is focused; index max, the bottom strip, does nothing here and only
			// acts while a child task runs.
			int sel = menu.getFocusedIndex();
			
			//選択された項目に応じて処理する
			if(sel != -1 && sel != max)
			{
				LogUtil.debug("Select:" + sel + " Shake[" + 0 + "]");
				if(sel == max + 1)
				{
					EngineCore.soundManager.pauseAll();
					// Clearing focus stops the action from repeating; continue skips this frame's
					// update and yield, and the next pass sees -1 and reaches them.
					menu.setFocusedId(-1);
					continue;
				}
				if(sel == max + 2)
				{
					EngineCore.soundManager.fadeOutAll(4000);
					// Plays the current effect, then advances with wrap-around: at seIndex 4 it
					// plays pcm/s/door_3.ogg, the index becomes 5 and is reset to 0.
					EngineCore.soundManager.playSeFile(seFiles[seIndex]);
					seIndex++;
					if(seIndex >= seFiles.length)
						seIndex = 0;
					menu.setFocusedId(-1);
					continue;
				}
				if(sel == max + 3)
				{
					VibrationControl.getInstance().start(CurveTable.getInstance().findPreset(seFrag[seIndex], 0));
					EngineCore.soundManager.pauseAll();
					menu.setFocusedId(-1);
					continue;
				}
				if(sel == max + 4)
				{
					EngineCore.soundManager.resumeAll();
					menu.setFocusedId(-1);
					continue;
				}
				
				// Only the first entry has no task, so choosing it leaves the loop and ends
				// execute.
				if(entries[sel].task == null) break;
				
				int endFrameCount = EngineCore.toFrameCount(500);
				// Runs endFrameCount+1 frames and sets alpha only while i is below endFrameCount;
				// with 30 frames, i = 15 gives 255 - 127 = 128, and the last value, at i = 29, is
				// 255 - 246 = 9, after which the layer and buttons are disabled instead of faded
				// to 0.
				for(int i = 0;i <= endFrameCount && isActive();i++)
				{
					if(i < endFrameCount)
					{
						int alpha = 255 - (255 * i / endFrameCount);
						fadeLayer.setAlpha(alpha);
						for(int j = 0;j < max;j++)
						{
							buttons[j].setAlpha(alpha);
						}
					}
					
					yieldNode();
					// A stop request mid-fade sets end, which skips the child run and the fade-in
					// and exits the outer loop.
					if(shouldStop()) {end = true;break;}
				}
				
				if(!end)
				{
					fadeLayer.setEnabled(false);
					for(int i = 0;i < max;i++)
					{
						buttons[i].setEnabled(false);
					}
					BaseScene task = entries[sel].task;
					task.start();
					while (task.isActive() && isActive() && !end)
					{			
						// Focusing the bottom strip stops the child; menu.update and updateLayers
						// keep running so focus and the FPS digits stay live while the child runs.
						if(menu.getFocusedIndex() == max)
						{
							task.stop();
						}
						yieldNode();
						menu.update();
						updateLayers();
						if(shouldStop()) {end = true;break;}
					}
				}
				
				if(!end)
				{
					fadeLayer.setEnabled(true);
					for(int i = 0;i < max;i++)
					{
						buttons[i].setEnabled(true);
					}
					for(int i = 0;i <= endFrameCount && isActive();i++)
					{
						if(i < endFrameCount)
						{
							// Mirrors the fade-out: with 30 frames, i = 15 gives 255 * 15 / 30 =
							// 127.
							int alpha = 255 * i / endFrameCount;
							fadeLayer.setAlpha(alpha);
							for(int j = 0;j < max;j++)
								if(buttons[j] != null) buttons[j].setAlpha(alpha);
						}
						
						yieldNode();
						//一時停止中はフレームを進めない
						if(consumeNextRequest()) i--;
						
						if(shouldStop()) {end = true;break;}
					}
				}
			}

			// Per-frame tail: update focus from input, redraw the FPS digits if the rate changed,
			// give up the frame, then exit on a stop request.
			menu.update();
			updateLayers();
			yieldNode();
			if(shouldStop())	break;
			long aggregateOffset = System.currentTimeMillis() - frameIn;
		}
	}
}
