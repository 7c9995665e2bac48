/*
 * Sets up engine-wide state when constructed, then drives the startup scene sequence when run. The
 * constructor configures sound buffers, loads the file list, registers save listeners and footer
 * defaults, sets the path resolver and options menu, checks purchases and applies engine settings.
 * execute fixes an 800×480 logical size, registers file sources under the download path and waits
 * for the first drawn frame. It then loops logo then title while active, running the scene menu
 * first on each pass in debug mode.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SaveDataListener;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.advsys.ui.AdvAction;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.androidlib.io.ExternalSource;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.io.PackFile;
import jp.co.sellenix.androidlib.io.PathUtil;
import jp.co.sellenix.androidlib.license.LicenseChecker;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.sound.BufferConfig;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.grisaia.GameMenu;
import jp.co.sellenix.grisaia.GrisaiaActivity;
import jp.co.sellenix.grisaia.data.ExportArchiveReader;
import jp.co.sellenix.grisaia.data.FileList;
import jp.co.sellenix.grisaia.data.SaveExporter;
import jp.co.sellenix.grisaia.data.VariantPathResolver;

/**
 * アプリ起動時に走るタスクの定義用クラス
 *
 */
public class StartupTask extends BaseScene
{
	FileList fileList;
	SysSaveData sysSaveData;

	public StartupTask(BaseScene parent)
	{
		super(parent);
		fileList = FileList.instance;
		sysSaveData = SysSaveData.getInstance();
		
		//サウンドマネージャーの設定を変更
		EngineCore.soundManager.initialize(new BufferConfig(
				3072,
				300,
				300,
				10,
				128,
				32,
				false
				));

		fileList.load();

		//保存処理リスナーの登録
		SaveDataManager.setAutoSaveListener(new ExportArchiveReader(EngineCore.activity.getApplicationContext()));
		SaveDataManager.setQuickSaveListener(new SaveExporter(EngineCore.activity.getApplicationContext()));
		// The same FrameStyleSetter is registered on the footer and reused just below to fill in
		// the defaults.
		SaveData data = SysSaveData.getInstance().footer;
		SaveDataListener listener = new FrameStyleSetter(this);
		data.setListener(listener);
		//未設定(すべて255)の場合は初期値を適用する
		if(data.skipState == 255 && data.stateA == 255 && data.stateB == 255 && data.alphaLevel == 255)
			listener.onChanged(data);

		//パスリゾルバを設定
		EngineCore.storage = VariantPathResolver.getInstance3();
		AdvActivity.setOptionsMenuHandler(new GameMenu());
		//購入品のチェック
		int count = GrisaiaActivity.productIds.length;
		// The loop stops at the first product whose billing response code equals either listed
		// value, so index 1 is selected and marked ready at most once; if none match, neither call
		// is made.
		for(int i = 0;i < count;i++)
		{
			//購入品の種類IDを取得
			int purchased = EngineCore.activity.billing.getResponseCode(GrisaiaActivity.productIds[i]);
			if(purchased == 285217352 || purchased == 285217896)
			{
				AdvActivity.setSelectedIndex(1);
				AdvActivity.markFileReady(1);
				LogUtil.error("購入していた・リネイム要請");
				break;
			}
		}
		LogUtil.error("チェック完了");
		//購入品IDリストを登録
		getRenderer().setFileNames(GrisaiaActivity.productIds);
		AdvEngine.setFrameRate(24);
		AdvEngine.setInterpolation(0);
		AdvEngine.setAutoWait(300);
		AdvEngine.setButtonConfig(3, 2);
		AdvEngine.setWindowFrame(true, new IntRect(136,16,529,325));
		
	}
	
	protected void execute()
	{
		int layer = getLayer();
		
		EngineCore.viewport.setLogicalSize(800, 480);
		EngineCore.viewport.setClearColor(0, 0, 0);
		
		String root = AdvActivity.loadDownloadPath();
		String pkName = EngineCore.context.getPackageName();
		int type = EngineCore.activity.licenseChecker.getCheckerType();
		LicenseChecker checker = EngineCore.activity.licenseChecker;
		// Checker type 5 makes the sources use the package name joined with /files in place of the
		// bare package name.
		if(type == 5)
		{
			pkName = PathUtil.joinPath(EngineCore.context.getPackageName(), "/files");
		}
		LogUtil.debug("PK Name:" + pkName);
		
		//読み込み元の登録
		FileLoader.addSource(new ExternalSource(pkName, root));
		// Two pack sources, image1.tbl then image.tbl, are added after the plain external source,
		// all under the same name and root.
		FileLoader.addSource(new PackFile(new ExternalSource(pkName, root), "image1.tbl"));
		FileLoader.addSource(new PackFile(new ExternalSource(pkName, root), "image.tbl"));
		
		// Waits, yielding each frame, until the engine reports a drawn frame, before any scene
		// starts.
		while(!EngineCore.frameDrawn && isActive())
		{
			yieldNode();
		}
		if(shouldStop() || shouldStop()) return;
		
		// The title scene is created once and started again on each pass of the loop below.
		TitleTask title = new TitleTask(this);
		SceneMenu menu = new SceneMenu(this);
		
		while(isActive())
		{
			if(EngineCore.debugMode)
			{
				if(menu == null)
				{
					EventSelectTask eventSelect = new EventSelectTask(this);
					eventSelect.start();
					while(eventSelect.isActive() && isActive())
					{
						yieldNode();
						if(shouldStop()) break;
					}
					eventSelect.release();
				}else{
					// In debug mode the scene menu runs to its end before every logo pass; a stop
					// or deactivation while it runs ends execute.
					menu.start();
					while(menu.isActive() && isActive())
					{
						yieldNode();
						if(shouldStop()) break;
					}
					if(shouldStop()) break;
					if(!isActive()) break;
				}
			}			
			GrisaiaActivity.setState(AdvAction.InLogo);
			LogoTask logo = new LogoTask(this);
			logo.start();
			while(logo.isActive() && isActive())
			{
				yieldNode();
			}
			if(shouldStop()) return;
			
			GrisaiaActivity.setState(AdvAction.InTitle);
			// The title is placed 16 layers below this scene's layer before each start.
			title.setLayer(layer - 16);
			title.start();
			while (title.isActive() && isActive())
			{
				yieldNode();
			}
		}
		LogUtil.debug("TaskMainControler End!!");
		return;
	}
}
