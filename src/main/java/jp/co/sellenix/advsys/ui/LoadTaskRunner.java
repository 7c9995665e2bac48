/*
 * Runnable that has the activity's downloader load the selected file at the engine's local path.
 * It then starts an Md5CheckTask over the downloader's entry names, and LoadResultListener hands
 * the result back to the frame.
 */
package jp.co.sellenix.advsys.ui;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.md5.Md5CheckTask;

class LoadTaskRunner implements Runnable
{
	/** 親 */
	final TaskAdvSysFrame owner;

	LoadTaskRunner( TaskAdvSysFrame owner )
	{
		this.owner = owner;
	}

	public void run()
	{
		AdvActivity.downloader.loadAndCheck(
				EngineCore.localFilePath,
				EngineCore.localFilePath,
				AdvActivity.getSelectedFileName() );
		final Md5CheckTask c = new Md5CheckTask(
				EngineCore.activity,
				owner.needsRedownload,
				AdvActivity.downloader.getEntryNames() );
		c.setListener( new LoadResultListener( LoadTaskRunner.this ) );
		c.execute();
	}

}
