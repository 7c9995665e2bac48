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
		// The config is set up first because the check task reads its entries.
		AdvActivity.checkConfig.configure(
				EngineCore.localFilePath,
				EngineCore.localFilePath,
				AdvActivity.getDataName() );
		// needsRedownload is passed through, and the result arrives through LoadResultListener.
		final Md5CheckTask c = new Md5CheckTask(
				EngineCore.activity,
				owner.needsRedownload,
				AdvActivity.checkConfig.getEntries() );
		c.setListener( new LoadResultListener( LoadTaskRunner.this ) );
		c.execute();
	}

}
