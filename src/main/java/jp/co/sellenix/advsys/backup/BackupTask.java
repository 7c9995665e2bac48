/*
 * Runs the save-data export as a scene loop that acts only while the static active flag is set. It
 * saves system data, asks for confirmation, lets the user pick a directory, collects the system
 * file and each slot's image, header and data files, checks free space, and writes a date-named
 * archive through ZipCompressTask. Each dialog is posted to the UI handler while this loop yields
 * in waitForDialog until a listener clears waiting. Answers come back through confirmed, and
 * fields shared with the UI thread are volatile.
 */
package jp.co.sellenix.advsys.backup;

import android.app.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.advsys.ui.Directory;
import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.DeviceInfo;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.DateFormatter;
import jp.co.sellenix.androidlib.util.LogUtil;

public class BackupTask extends BaseScene {
	
	/**
	 * エクスポート処理の実行要求フラグ
	 */
	public static volatile boolean active = false;
	public ZipCompressTask storage = null;
	private ArrayList backupFiles=null;
	/**
	 * Preset to external storage before the picker opens; the directory callback overwrites it
	 * with the chosen path.
	 */
	volatile String saveDir = "";
	/**
	 * Set true before a dialog is posted; a dismiss listener or the directory callback's reload
	 * sets it false to release waitForDialog.
	 */
	volatile boolean waiting = false;
	/**
	 * Answer to the last question, reset to false before each one so a dismiss without a click
	 * counts as no.
	 */
	volatile boolean confirmed = false;
	public ProgressDialog progressDialog = null;
	/**
	 * Reports the static request flag, not an instance.
	 */
	public static boolean getInstance(){
		return active;
	}
	public BackupTask(BaseScene parent) {
		super(parent);
		storage = null;
		// active is static, so constructing a task also clears any pending request.
		active = false;
	}

	/**
	 * Yields until a listener clears waiting. Returns false when the scene should end, and callers
	 * then abort the request.
	 */
	private boolean waitForDialog()
	{
		while(waiting && canContinue())
		{
			yieldNode();
		}
		return canContinue();
	}
	/**
	 * 圧縮処理を設定（null の場合は既定のものを生成）
	 */
	public void addNode(ZipCompressTask node) {
		storage = node;
		if (node == null) {
			storage = new ZipCompressTask(EngineCore.context.getApplicationContext());
		}
	}

	/**
	 * エクスポート処理のメインループ
	 */
	@Override
	protected void execute() {
		while (canContinue() && shouldStop() == false)
		{
			// アクティブな場合のみ処理する
			if (active == true)
			{

				// システムセーブデータを保存
				SysSaveData.getInstance().saveToFile();
				
				// Both flags are set before posting, since the UI thread may answer before this
				// thread reads them.
				waiting = true;
				confirmed = false;
				// 本当にエクスポートするか
				EngineCore.handler.post(new ShowConfirmRunnable(this));
				if (!waitForDialog()) {
					active = false;
					return;
				}
				// Declining or cancelling clears the request and returns to idle polling.
				if (!confirmed) {
					active = false;
					continue;
				}
				
				/**** ディレクトリの選択 ****/
				waiting = true;
				confirmed = false;
				saveDir = DeviceInfo.getExternalStoragePath();
				Directory.show(EngineCore.activity,
						EngineCore.activity.getBaseContext(),
						DeviceInfo.getExternalStoragePath(),
						".+\\.(BAK|bak)$", true, true, new DirectorySelectCallback(this));
				if (!waitForDialog()) {
					active = false;
					return;
				}
				if (!confirmed) {
					active = false;
					continue;
				}

				
				/**** ディレクトリの選択終わり ****/
				//圧縮対象に追加
				/**** ファイル追加 ****/
				
				backupFiles = new ArrayList();
				String postfix = EngineCore.context.getText(AppResources.backupFileSuffix).toString();
				String sysFileName=SysSaveData.getFilePath();
				
				int size = SaveDataManager.slotCount;
				long dataSize = 0;
				 // システムのファイル
			    File sysFile=new File(sysFileName);
			    if(sysFile.exists()){
			    	 backupFiles.add(sysFileName);
					LogUtil.info("システムセーブデータ["+sysFileName+"]");
			     // Slot files are added only when the system file exists. dataSize counts slot
			     // files alone, so with none the export reports no data.
			     for(int i=0;i<size;i++){
			    	 String imgFileName=SaveDataManager.pngPath(i);
			    	 String headerFileName=SaveDataManager.headerPath(i);
			    	 String dataFileName=SaveDataManager.dataPath(i);
			    	 File[] files = new File[3];
			    	 files[0] = new File(imgFileName);
			    	 files[1] = new File(headerFileName);
			    	 files[2] = new File(dataFileName);
			    	 
			    	 for(int j = 0; j < files.length;j++)
			    	 {
			    		if ( files[j].exists() == true )
			    		{
			    			dataSize += files[j].length();
			    			backupFiles.add(files[j].getPath());
			    		}
			    	 }
			     }
			     LogUtil.info("Export SaveFile AllFileNum["+backupFiles.size()+"]");
			    }
			   
				 
				/**** ファイル追加終わり 　****/
				yieldNode();
			    // 必要な空き容量8k + 2k 
			    long dataSizeNeeded = dataSize + 8192 + 2048;
				// 圧縮処理実行		
			    addNode(storage);
			    // The addNode call above keeps an existing compressor or builds the default one.
			    // Clearing entries stops files from an earlier run from being carried over.
			    storage.onCompressStart();
				storage.clearEntries();
				size=backupFiles.size();
				for(int i=0;i<size;i++){
					storage.addEntry((String)backupFiles.get(i));
				}
				
				// 保存先のパス
				
				String middle = DateFormatter.formatDateTime(new Date(System.currentTimeMillis()));
				// Name is saveDir, separator, the formatted current time and the suffix resource.
				// An existing file of that name triggers the overwrite question below.
				String saveFilePath = saveDir+File.separator+middle+postfix;
				File saveFile = new File(saveFilePath);

				// 保存先の空き容量
				long remainSize = DeviceInfo.getAvailableSpace(saveDir + File.separator);
				
				// Logs sizes in KB. For example, 100000 bytes of slot files need 110240 bytes,
				// logged as 107.
				LogUtil.error("DataSize" + dataSizeNeeded/1024 + "/ Empty" + remainSize/1024);
				// 空きデータ容量不足エラーを表示
				if(dataSizeNeeded > remainSize) {
					// Space is checked first, so an empty export with under 10240 bytes free gets
					// the space warning, not the no-data message.
					waiting = true;
					EngineCore.handler.post(new ShowSpaceWarningRunnable(this, dataSizeNeeded, remainSize));
					// エラー発生したら次ステップに進まない
					if (!waitForDialog()) {
						active = false;
						return;
					}
				} else if ( dataSize == 0 ) {
					// Reached only with enough space and no slot files.
					waiting = true;
					EngineCore.handler.post(new ShowNoDataRunnable(this));
					if (!waitForDialog()) {
						active = false;
						return;
					}
				} else {
					
					if(saveFile.exists())
					{
						waiting = true;
						// Declining or cancelling the overwrite question drops the export.
						confirmed = false;
						EngineCore.handler.post(new ShowOverwriteConfirmRunnable(this));
						if (!waitForDialog()) {
							active = false;
							return;
						}
						if (!confirmed) {
							active = false;
							continue;
						}
					}

					//進行中のダイアログを表示
					EngineCore.handler.post(new ShowProgressRunnable(this));
					// The progress dialog is posted asynchronously while createArchive runs on
					// this thread; the result and error runnables close it.
					if(storage.createArchive(saveFilePath)){
						//処理成功
						//終わった後にメッセージを表示
						String path=new String("\n保存ファイル: ");
						path=path+saveFilePath;
						/**** メッセ－ジの表示 ****/
						waiting = true;
						EngineCore.handler.post(new ShowSaveResultRunnable(this, path));
						if (!waitForDialog()) {
							active = false;
							return;
						}
					}else{
						//失敗しました
						waiting = true;
						// A failed archive may leave a partial file, so it is deleted before the
						// error is shown.
						new File(saveFilePath).delete();
						EngineCore.handler.post(new ShowErrorRunnable(this));
						if (!waitForDialog()) {
							active = false;
							return;
						}
						
					}
					/**** メッセ－ジの表示終わり ****/
				}
	
				// 処理終了
				active = false;
			}
			// Yields on each pass so idle polling does not hold the scheduler.
			yieldNode();
		}
	}
}
